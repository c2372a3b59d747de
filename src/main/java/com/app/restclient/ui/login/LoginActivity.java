/*
 * Runs a Google sign-in screen that trades the chosen account's ID token for a Firebase session,
 * then wipes local app data and closes. onCreate builds a GoogleApiClient that this activity
 * auto-manages. The Google image or the login button launch the sign-in intent under request code
 * 7, but only while that client is connected. onActivityResult unpacks the result and
 * handleSignInResult sends failures to a toast and successes to firebaseAuthWithGoogle. That
 * method's completion listener clears stored data, updates the session and, for the admin email,
 * writes a user record under chats/admin. Back, cancel and a successful sign-in all leave through
 * the cancel image's click handler, so each closes with the same result code and animation.
 */
package com.app.restclient.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.User;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

  private ImageView cancelImage;
  private LinearLayout progressLayout;
  /**
   * Built in onCreate and connected or disconnected by the activity lifecycle through
   * enableAutoManage; clicks check isConnected before using it.
   */
  private GoogleApiClient googleApiClient;
  private ImageView googleImage;
  private Button loginButton;
  /**
   * Set in initViews, which runs in onCreate before any click can reach firebaseAuthWithGoogle.
   */
  private FirebaseAuth firebaseAuth;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    // Configure Google Sign In
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(getString(R.string.default_web_client_id))
        .requestEmail()
        .build();

    // enableAutoManage ties connect and disconnect to this activity's lifecycle and sends
    // unresolved connection errors to onConnectionFailed, so nothing here connects the client by
    // hand.
    googleApiClient = new GoogleApiClient.Builder(this)
        .enableAutoManage(this, this)
        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
        .build();
    // Must follow setContentView, because initViews looks up views inside activity_login.
    initViews();
    Utility.getInstance().logEvent("LOGIN", "LOGIN_OPEN", new HashMap<>());

  }

  private void initViews() {
    cancelImage = findViewById(R.id.imageViewCancel);
    progressLayout = findViewById(R.id.linearLayoutProgress);
    loginButton = findViewById(R.id.loginButton);
    googleImage = findViewById(R.id.imageViewGoogle);
    cancelImage.setOnClickListener(this);
    googleImage.setOnClickListener(this);
    loginButton.setOnClickListener(this);
    googleImage.setBackgroundDrawable(Utility.getInstance().createBackgroundDrawable(this, R.color.text_icons, R.color.text_icons));
    firebaseAuth = FirebaseAuth.getInstance();
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.imageViewCancel:
        // Result code 4 is the only result this activity ever sets; every exit path reaches it
        // through this case.
        setResult(4);
        finish();
        // Called after finish so the closing screen slides down while the one beneath appears
        // without animation.
        overridePendingTransition(R.anim.no_anim, R.anim.slide_down_anim);
        break;
      case R.id.imageViewGoogle:
      case R.id.loginButton:
        Utility.getInstance().logEvent("LOGIN", "LOGIN_BUTTON_CLICK", new HashMap<>());
        // A tap before the auto-managed client connects is ignored with no feedback.
        // clearDefaultAccountAndReconnect drops the remembered account, so the account chooser
        // appears again instead of silently reusing the last account.
        if (googleApiClient != null && googleApiClient.isConnected()) {
          googleApiClient.clearDefaultAccountAndReconnect();
          startSignIn();
        }
        break;
    }
  }

  private void startSignIn() {
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
    // The progress overlay stays visible until handleSignInResult fails or the Firebase completion
    // listener hides it.
    showProgress(true);
    // Request code 7 must match the check in onActivityResult, or the result is never handled.
    startActivityForResult(signInIntent, 7);
  }

  @Override
  public void onBackPressed() {
    // Routes back through the cancel handler so it sets result 4 and uses the slide-down exit
    // instead of the default finish.
    cancelImage.performClick();
  }

  private void showProgress(boolean flag) {
    progressLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results for any other request code go only to super.
    if (requestCode == 7) {
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleSignInResult(result);
    }
  }

  private void handleSignInResult(GoogleSignInResult result) {

    // A null result or a non-success status both land here; progress is hidden first so the screen
    // can be used again for a retry.
    if (result == null || !result.isSuccess()) {
      showProgress(false);

      // Example: a present status whose getStatusMessage returns null gives "<status> Status Code
      // null", while a null result gives the fixed text.
      String statusMessage = result != null ? String.format("%s Status Code %s", result.getStatus(), result.getStatus() != null ? result.getStatus().getStatusMessage() : "NULL") : "GoogleSignInResult object is null";
      Logger.logException(new Exception("Error in handleSignInResult method " + statusMessage, new Exception()));

      Logger.log("Jordan", "handleSignInResult: " + (result != null && result.getStatus() != null ? result.getStatus().getStatusMessage() : "NULL"));

      Utility.getInstance().showToast(getString(R.string.something_went_wrong), RestController.getInstance());
      onSignInHandled(false);

      return;
    }

    // Only the Google step has succeeded at this point. Firebase sign-in finishes later in the
    // listener, so the progress overlay stays up until then.
    firebaseAuthWithGoogle(result.getSignInAccount());
    onSignInHandled(true);
  }

  private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
    // Uses only the ID token requested in onCreate through requestIdToken; the access-token
    // argument is null.
    AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
    // Passing this activity scopes the listener to it, so the listener is removed when the
    // activity stops.
    firebaseAuth.signInWithCredential(credential)
        .addOnCompleteListener(this, new OnCompleteListener() {
          @Override
          public void onComplete(@NonNull Task task) {
            if (task.isSuccessful()) {

              // Every DAO row is deleted, then the Utility calls clear the other stored
              // categories, so no local data from before this sign-in remains.
              AppDatabase.getInstance(RestController.getInstance()).restClientDao().deleteAll();

              Utility.getInstance().showToast(getString(R.string.you_have_been_login_successfully), LoginActivity.this);
              Utility.getInstance().clearUserData();
              Utility.getInstance().clearPreferences();
              Utility.getInstance().clearCache();
              Utility.getInstance().clearFavorites();
              Utility.getInstance().clearHistory();
              Utility.getInstance().clearTabs();
              Utility.getInstance().clearSettings();
              Utility.getInstance().clearBookmarks();
              Utility.getInstance().clearDrafts();

              Utility.getInstance().updateSession(true, -1, null);

              onSignedInAccount(acct);
              // Case-insensitive match against AppConstants.ADMIN_EMAIL. A match overwrites the
              // single chats/admin record with this user's email, display name and the device's
              // push token.
              if (AppConstants.ADMIN_EMAIL.equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getEmail())) {
                User user = new User();
                user.setEmail(FirebaseAuth.getInstance().getCurrentUser().getEmail());
                user.setName(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
                user.getPushTokens().add(FirebaseInstanceId.getInstance().getToken());
                RestController.getInstance().getDatabase().getReference().child("chats").child("admin").setValue(user);
              }
              showProgress(false);
              // Closes through the cancel handler, so a success leaves with the same result code
              // and animation as cancel.
              cancelImage.performClick();
            } else {
              // On Firebase failure the screen stays open with progress hidden, so the user can
              // tap sign-in again.
              Logger.log("Jordan", "onComplete: " + task.getException());
              showProgress(false);
              Utility.getInstance().showToast(getString(R.string.something_went_wrong), RestController.getInstance());
            }
          }
        });
  }

  private void onSignedInAccount(GoogleSignInAccount account) {

  }

  private void onSignInHandled(boolean success) {

  }
}
