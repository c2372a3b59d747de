/*
 * Shows one HTTP response: its status text, response time, a header list and the body, either as
 * text or in a JSON tree view. onCreateView binds the views, draws an empty header list and wires
 * the buttons. It then loads a saved request from the local database on a background thread when
 * the arguments name one. Responses posted on EventBus arrive on the main thread through
 * onMessageEvent, which only receives them between onStart and onStop. Both paths replace the
 * shared headers list and redraw it with showHeaders, and the share, copy, download and web
 * actions all read the text held in bodyView, even when that view is hidden.
 */
package app.request;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.Header;
import com.app.restclient.models.Request;
import com.app.restclient.models.Response;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.ui.web.WebActivity;
import com.app.restclient.utils.FileStorage;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;
import com.app.restclient.utils.recycler.ItemListBuilder;
import com.app.restclient.utils.recycler.ViewBinder;
import com.app.restclient.utils.json_viewer.JsonRecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseFragment extends Fragment implements View.OnClickListener {

    /**
     * Reports whether the body parses as a JSON object or, failing that, as a JSON array. For
     * example "[1,2]" fails as an object, parses as an array and gives true, while plain text or
     * an empty string fails both and gives false.
     */
    public boolean isJson(String responseBody) {
        try {
            new JSONObject(responseBody);
        } catch (JSONException ex) {
            try {
                new JSONArray(responseBody);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip labelled "Copied Text"; the
     * fragment must be attached, since the clipboard service is fetched through getContext().
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager)
                getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Key used to look the request up in the database; it stays null when the arguments name no
     * request.
     */
    private String requestTimestamp;

    /**
     * A parcelled Request under "bundle_request" wins; only when that key is absent is a plain
     * timestamp string under "bundle_key" used.
     */
    private void loadRequest() {
        Bundle data = getArguments();
        if (data != null && data.containsKey("bundle_request")) {
            Request request = data.getParcelable("bundle_request");
            if (request != null) {
                requestTimestamp = request.getTimestamp();
            }
        } else if (data != null && data.containsKey("bundle_key")) {
            requestTimestamp = data.getString("bundle_key");
        }

        // With no timestamp nothing is loaded, and the screen stays empty until a Response event
        // arrives.
        if (!TextUtils.isEmpty(requestTimestamp)) {
            Runnable runnable = new Runnable() {
                public void run() {
                    // The query runs on AsyncTask's shared serial executor, off the main thread;
                    // the result is posted back to the UI thread only while the activity is alive
                    // and not finishing, so a closed screen drops it.
                    final Request loaded = AppDatabase.getInstance(getContext()).restClientDao().getRequestByTimestamp(requestTimestamp);

                    if (getActivity() != null && getActivity().isFinishing() == false) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A request with no stored response leaves the views unchanged.
                                // This path only sets bodyView's text; it does not change which of
                                // bodyView and jsonView is visible.
                                if (loaded != null && loaded.getResponse() != null) {
                                    headers = new ArrayList<>(loaded.getResponse().getHeaderList());
                                    // The status text is set only for a non-empty, digits-only
                                    // code: "404" is parsed to 404 and passed to getStatusText,
                                    // while an empty or mixed code such as "4xx" leaves the
                                    // previous text in place and never reaches parseInt.
                                    if (!TextUtils.isEmpty(loaded.getResponse().getResponseCode()) &&
                                            TextUtils.isDigitsOnly(loaded.getResponse().getResponseCode()))
                                        responseCodeView.setText(Utility.getInstance()
                                                .getStatusText(Integer.parseInt(loaded.getResponse().getResponseCode())));

                                    responseTimeView.setText(loaded.getResponse().getResponseTime());
                                    // The first content-type substring that matches picks the
                                    // format, checked in the order html, json, xml:
                                    // "application/json" is formatted as JSON, "text/html" is
                                    // shown raw, and a null or empty content type falls to the raw
                                    // branch.
                                    if (!TextUtils.isEmpty(loaded.getResponse().getContentType()) &&
                                            loaded.getResponse().getContentType().contains("html")) {
                                        bodyView.setText(loaded.getResponse().getResponseBody());
                                    } else if (!TextUtils.isEmpty(loaded.getResponse().getContentType()) &&
                                            loaded.getResponse().getContentType().contains("json")) {
                                        bodyView.setText(Utility.getInstance().formatJson(loaded.getResponse().getResponseBody()));
                                    } else if (!TextUtils.isEmpty(loaded.getResponse().getContentType()) &&
                                            loaded.getResponse().getContentType().contains("xml")) {
                                        bodyView.setText(Utility.getInstance().formatXml(loaded.getResponse().getResponseBody()));
                                    } else {
                                        bodyView.setText(loaded.getResponse().getResponseBody());
                                    }
                                    // The header list is redrawn because headers was replaced
                                    // above and the binder reads the field when it binds.
                                    showHeaders();
                                }
                            }
                        });
                    }
                }
            };
            AsyncTask.execute(runnable);
        }
    }

    private TextView responseTimeView, responseCodeView;
    private RecyclerView headersList;
    private TextView bodyView;
    private View rootView;
    private Button actionButton;
    private ImageView shareButton, downloadButton, copyButton;
    private NestedScrollView scrollView;
    private JsonRecyclerView jsonView;
    List<Integer> items = new ArrayList<>();
    /**
     * Headers of the response on screen; each new response swaps in a fresh copy rather than
     * editing this list, so showHeaders must run after every swap.
     */
    private List<Header> headers = new ArrayList<>();

    /**
     * Rebuilds the header list from scratch with a new layout manager and a new ItemListBuilder
     * adapter. The binder looks up headers by the viewType index it is given and reads the headers
     * field at bind time, so it shows whichever list the field holds then. Nested scrolling is
     * turned off so the list does not scroll on its own inside the page.
     */
    private void showHeaders() {

        headersList.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        headersList.setLayoutManager(linearLayoutManager);
        headersList.setItemAnimator(new DefaultItemAnimator());
        new ItemListBuilder(getContext(), headers, R.layout.response_header_list_item_layout)
                .withViewIds(R.id.textViewKey, R.id.textViewValue)
                .withBinder(new ViewBinder() {
                    @Override
                    public void bind(int viewType, Map views) {
                        ((TextView) views.get(R.id.textViewKey)).setText(headers.get(viewType).getKey());
                        ((TextView) views.get(R.id.textViewValue)).setText(headers.get(viewType).getValue());
                    }
                }).into(headersList);
    }

    /**
     * All four buttons send their clicks to onClick, which tells them apart by view id.
     */
    private void setClickListeners() {
        actionButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Every lookup goes through rootView, so it must be inflated first; each view creation also
     * sets the JSON tree text size to 20 and logs a RESPONSE_OPEN event with no data.
     */
    private void bindViews() {
        responseTimeView = rootView.findViewById(R.id.textViewResponseTime);
        responseCodeView = rootView.findViewById(R.id.textViewResponseCode);
        headersList = rootView.findViewById(R.id.recyclerViewHeaders);
        bodyView = rootView.findViewById(R.id.textViewResponseBody);
        actionButton = rootView.findViewById(R.id.buttonAction);
        shareButton = rootView.findViewById(R.id.imageViewShare);
        copyButton = rootView.findViewById(R.id.imageViewCopy);
        downloadButton = rootView.findViewById(R.id.imageViewDownload);
        scrollView = rootView.findViewById(R.id.scrollView);
        jsonView = rootView.findViewById(R.id.rv_json);
        jsonView.setTextSize(20);
        Map<String, String> data = new HashMap<>();
        Utility.getInstance().logEvent("RESPONSE", "RESPONSE_OPEN", data);
    }

    /**
     * Writes the body text to a new .txt file and registers it with DownloadManager as a finished
     * download shown with a notification. Without the storage write permission it only requests
     * it, with request code 100, and returns; nothing is written, so the user has to tap download
     * again after granting.
     */
    public void saveBodyToFile() {
        int hasWritePermission = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            // Naming the file after the current time in milliseconds gives saves made in different
            // milliseconds different files.
            String fileName = "FILE_" + Calendar.getInstance().getTimeInMillis() + ".txt";
            File path = new File("//sdcard//Download//");
            File file = new File(path, fileName);
            final String text = bodyView.getText().toString().trim();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // getBytes encodes the text in the platform default charset.
                out.write(text.getBytes());
                out.flush();
                out.close();
                DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // Registering the file lists it among the system downloads; the size passed is the
                // file length measured after the stream is closed.
                manager.addCompletedDownload(file.getName(), file.getName(), true, "text/plain", file.getAbsolutePath(), file.length(), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Utility.getInstance().showSnackbar(e.getMessage(), getActivity());
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Utility.getInstance().showSnackbar(e.getMessage(), getActivity());
                return;
            }
            Map<String, String> data = new HashMap<>();
            Utility.getInstance().logEvent("RESPONSE_DOWNLOAD", "RESPONSE_DOWNLOAD", data);
        }
    }

    @Override
    public void onClick(View v) {
        // Each action reads bodyView's trimmed text, which holds the formatted body even when the
        // JSON tree is the visible view.
        switch (v.getId()) {
            case R.id.buttonAction:
                // The body text is saved through FileStorage under "reponse_file" before
                // WebActivity is started; the intent itself carries no body.
                FileStorage fileStorage = new FileStorage(RestController.getInstance(), "reponse_file", String.class, "/db/custom");
                fileStorage.save(bodyView.getText().toString().trim());
                Intent intent = new Intent(getContext(), WebActivity.class);
                getContext().startActivity(intent);
                Map<String, String> data = new HashMap<>();
                Utility.getInstance().logEvent("RESPONSE", "RESPONSE_WEB", data);
                break;
            case R.id.imageViewShare:
                String bodyText = bodyView.getText().toString().trim();
                // Sizes are whole kilobytes, from integer division of the encoded byte count by
                // 1024.
                Logger.log("TEXT LENGTH", String.valueOf(bodyText.getBytes().length / 1024));
                if (TextUtils.isEmpty(bodyText)) {
                    Utility.getInstance().showSnackbar(getString(R.string.response_body_can_not_be_empty), getActivity());
                } else if (100 >= bodyText.getBytes().length / 1024) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Api Response");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                    startActivity(Intent.createChooser(sendIntent, "Share Api Response Using"));
                    Map<String, String> shareData = new HashMap<>();
                    // The share event is logged only once the chooser has been started.
                    Utility.getInstance().logEvent("RESPONSE_SHARE", "RESPONSE_SHARE", shareData);
                } else {
                    Utility.getInstance().showSnackbar(getString(R.string.data_is_too_large_to_share), getActivity());
                }
                break;
            case R.id.imageViewCopy:
                // Unlike share and download, the copy event is logged before any check, so refused
                // copies are counted too.
                Map<String, String> copyData = new HashMap<>();
                Utility.getInstance().logEvent("RESPONSE", "RESPONSE_COPY", copyData);
                String copyText = bodyView.getText().toString().trim();
                if (TextUtils.isEmpty(copyText)) {
                    Utility.getInstance().showSnackbar(getString(R.string.response_body_can_not_be_empty), getActivity());
                } else if (100 > copyText.getBytes().length / 1024) {
                    Utility.getInstance().showToast(getString(R.string.response_body_is_copied), getActivity());
                    copyToClipboard(copyText);
                } else {
                    Utility.getInstance().showSnackbar(getString(R.string.response_is_too_large_to_copy), getActivity());
                }
                break;
            case R.id.imageViewDownload:
                final String downloadText = bodyView.getText().toString().trim();
                if (!TextUtils.isEmpty(downloadText)) {
                    // Downloads use the copy limit and its too-large message: only a body under
                    // 102,400 bytes passes.
                    if (100 > downloadText.getBytes().length / 1024) {
                        saveBodyToFile();
                    } else {
                        Utility.getInstance().showSnackbar(getString(R.string.response_is_too_large_to_copy), getActivity());
                    }
                } else {
                    Utility.getInstance().showSnackbar(getString(R.string.response_body_can_not_be_empty), getActivity());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must be bound before showHeaders and the listeners use them, and
        // loadRequest comes last because its callback writes into those views.
        rootView = inflater.inflate(R.layout.fragment_response, container, false);
        bindViews();
        // This first call draws the still-empty header list, so the RecyclerView has an adapter
        // before any data arrives.
        showHeaders();
        setClickListeners();
        loadRequest();
        return rootView;
    }

    /**
     * Unlike loadRequest, each branch here also decides whether the text view or the JSON tree is
     * visible. When the content type names no known format, the body itself is tested with isJson.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Response response) {
        Logger.log("Morgan","onMessageEvent: START");
        headers = new ArrayList<>(response.getHeaderList());
        if (!TextUtils.isEmpty(response.getResponseCode()) &&
                TextUtils.isDigitsOnly(response.getResponseCode()))
            responseCodeView.setText(Utility.getInstance()
                    .getStatusText(Integer.parseInt(response.getResponseCode())));

        responseTimeView.setText(response.getResponseTime());


        // Each branch shows one of the two views and hides the other.
        if (!TextUtils.isEmpty(response.getContentType()) &&
                response.getContentType().contains("html")) {
            bodyView.setText(response.getResponseBody());
            bodyView.setVisibility(View.VISIBLE);
            jsonView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(response.getContentType()) &&
                response.getContentType().contains("json")) {
            // bodyView keeps the formatted JSON even while hidden, because the copy, share,
            // download and web actions take their text from it.
            bodyView.setText(Utility.getInstance().formatJson(response.getResponseBody()));
            jsonView.bindJson(Utility.getInstance().formatJson(response.getResponseBody()));
            jsonView.setVisibility(View.VISIBLE);
            bodyView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(response.getContentType()) &&
                response.getContentType().contains("xml")) {
            bodyView.setText(Utility.getInstance().formatXml(response.getResponseBody()));
            bodyView.setVisibility(View.VISIBLE);
            jsonView.setVisibility(View.GONE);
        } else {
            // With a content type such as "text/plain", or none at all, a body that parses as JSON
            // still gets the tree view; anything else is shown raw.
            if (isJson(response.getResponseBody())) {
                bodyView.setText(Utility.getInstance().formatJson(response.getResponseBody()));
                jsonView.bindJson(Utility.getInstance().formatJson(response.getResponseBody()));
                jsonView.setVisibility(View.VISIBLE);
                bodyView.setVisibility(View.GONE);
            } else {
                bodyView.setText(response.getResponseBody());
                bodyView.setVisibility(View.VISIBLE);
                jsonView.setVisibility(View.GONE);
            }

        }
        showHeaders();
        Logger.log("Morgan","onMessageEvent: END");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 100 is the request code saveBodyToFile passes when it asks for the storage permission.
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregistration in onStop, so events are delivered only while
        // the fragment is started, and the same subscriber is never registered twice, which
        // EventBus rejects.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
