/*
 * Shows an HTML string in a WebView with JavaScript and DOM storage on. The string comes from the
 * intent's intent_key extra when present, otherwise from the reponse_file stored under /db/custom.
 * loadContent must run before setupWebView, which loads whatever htmlContent holds at that moment.
 */
package com.app.restclient.ui.web;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.utils.FileStorage;
import com.app.restclient.utils.Utility;

import java.util.HashMap;

public class WebActivity extends AppCompatActivity {

  private String htmlContent;
  private WebView webView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    loadContent();
    setupWebView();

    Utility.getInstance().logEvent("WEB_OPEN", "WEB_OPEN", new HashMap<>());

  }

  private void loadContent() {
    Intent intent = getIntent();
    htmlContent = new FileStorage(RestController.getInstance(), "reponse_file", String.class, "/db/custom").read();
    // The stored file is always read first, and a null or empty read becomes ""; an intent_key
    // extra then replaces it.
    htmlContent = TextUtils.isEmpty(htmlContent) ? "" : htmlContent;
    if (intent != null && intent.hasExtra("intent_key")) {
      htmlContent = intent.getStringExtra("intent_key");
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Up finishes this screen rather than navigating to a declared parent activity.
    finish();
    return super.onSupportNavigateUp();
  }

  private void setupWebView() {
    webView = findViewById(R.id.webView);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // From API 21 on, compatibility mode lets a secure page load some insecure subresources
      // instead of blocking all of them.
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    // The base and history URLs are empty, and the markup is loaded as UTF-8 text/html data.
    webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
  }
}
