/*
 * Sends a push message to one device token through legacy FCM, GCM or FCM V1, and records each
 * answered call as request history. The form starts from a saved request, a collection entry or
 * two default notification rows. loadArguments reads the stored Request off the main thread and
 * refills the radios, text fields and both key/value lists on the UI thread. Rows added or edited
 * arrive as EventBus Event objects, which onMessageEvent merges into the notification or data
 * adapter by key. validateAndSend checks the form and picks a sender; each sender passes its
 * Retrofit result to handleResponse, which posts the response, selects a tab and stores a Request
 * remotely for a signed-in user or locally otherwise.
 */
package app.fcm;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.CloudHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Collection;
import com.app.restclient.models.Event;
import com.app.restclient.models.Header;
import com.app.restclient.models.Notification;
import com.app.restclient.models.Request;
import com.app.restclient.retrofit.services.Api;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;
import app.adapters.KeyValuePairAdapter;
import app.request.HeaderDialogFragment;
import app.network.ResetHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * Implements CloudHelper so that RestController, between onStart and onStop, can ask this fragment
 * for a Request built from the current form and for the collection timestamp it was opened with.
 */
public class FcmGcmRequestFragment extends Fragment implements View.OnClickListener, CloudHelper {

    private View rootView;
    private RadioGroup sendAsGroup, endPointGroup;
    private RadioButton endpointFcmRadio, endpointFcmV1Radio, endpointGcmRadio, sendAsBothRadio, sendAsDataRadio, sendAsNotificationRadio;
    private Button notificationButton, dataButton, sendButton, selectFileButton;
    private RecyclerView notificationRecycler, dataRecycler;
    private KeyValuePairAdapter notificationAdapter, dataAdapter;
    /**
     * Raw lists of Header rows, handed to the two adapters when they are created. The payload
     * builders and buildNotification read these lists directly, while updateHeader and the default
     * rows go through the adapters' getItems and addHeader.
     */
    private List notificationList = new ArrayList<>(), dataList = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Both persist across sends. validateAndSend and the text watchers added by watchApiKey and
     * watchToken write them, and nothing resets them between calls.
     */
    boolean formValid = false;
    View focusView = null;
    private TextInputLayout toWrapper, apiKeyWrapper;
    private EditText apiKeyEditText, toEditText;
    private ImageView pasteApiKeyView, cancelApiKeyView, pasteTokenView, cancelTokenView;
    private TextView filePathView, fileErrorView;
    private RelativeLayout apiKeyLayout;
    private LinearLayout fileLayout;
    /**
     * The last loaded or recorded Request. Both loadArguments and handleResponse assign it from a
     * background thread, and resetForm sets it to null.
     */
    private Request request;
    /**
     * Set just before a send; handleResponse subtracts it from the time the answer arrives. For
     * example, a start of 1000 and an answer at 1350 give "350 ms".
     */
    private long requestStartTime;
    /**
     * Says which saved source loadArguments reads: a non-empty bundleKey selects a saved request,
     * and a non-zero collectionTimestamp selects a collection entry.
     */
    private String bundleKey;
    private long collectionTimestamp;
    /**
     * The FCM V1 service account file. It is set by the file picker or written from stored JSON,
     * and null means none is chosen; validateAndSend refuses to send an FCM V1 message while it is
     * null.
     */
    File serviceAccountFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run first, because bindListeners and loadArguments both dereference the
        // views and adapters that it looks up and creates.
        rootView = inflater.inflate(R.layout.fragment_fcm_gcm_request, container, false);
        initViews();
        bindListeners();
        loadArguments();
        Utility.getInstance().logEvent("FCM_GCM", "FCM_GCM_OPEN", new HashMap<String, String>());
        return rootView;
    }

    private void bindListeners() {
        notificationButton.setOnClickListener(this);
        dataButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        pasteApiKeyView.setOnClickListener(this);
        cancelApiKeyView.setOnClickListener(this);
        pasteTokenView.setOnClickListener(this);
        cancelTokenView.setOnClickListener(this);
        selectFileButton.setOnClickListener(this);
        // Shows the add button and list for each send-as mode. It reads the group's checked id
        // rather than checkedId; after clearCheck that id is -1, no case matches, and the
        // visibility stays as it was.
        sendAsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.radioButtonNotification:
                        notificationButton.setVisibility(View.VISIBLE);
                        notificationRecycler.setVisibility(View.VISIBLE);
                        dataButton.setVisibility(View.GONE);
                        dataRecycler.setVisibility(View.GONE);
                        break;
                    case R.id.radioButtonData:
                        notificationButton.setVisibility(View.GONE);
                        notificationRecycler.setVisibility(View.GONE);
                        dataButton.setVisibility(View.VISIBLE);
                        dataRecycler.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radioButtonBoth:
                        notificationButton.setVisibility(View.VISIBLE);
                        notificationRecycler.setVisibility(View.VISIBLE);
                        dataButton.setVisibility(View.VISIBLE);
                        dataRecycler.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // FCM and GCM authenticate with the API key field. FCM V1 hides that field and shows the
        // service account file row instead.
        endPointGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                switch (id) {
                    case R.id.radioButtonFCM:
                        apiKeyLayout.setVisibility(View.VISIBLE);
                        fileLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radioButtonGCM:
                        apiKeyLayout.setVisibility(View.VISIBLE);
                        fileLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radioButtonFCMv1:
                        apiKeyLayout.setVisibility(View.GONE);
                        fileLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    private void initViews() {
        // Cleared here, before loadArguments may set them, so a newly created view starts with no
        // saved source.
        bundleKey = "";
        collectionTimestamp = 0;
        filePathView = rootView.findViewById(R.id.textViewFilePath);
        selectFileButton = rootView.findViewById(R.id.buttonSelectFile);
        fileErrorView = rootView.findViewById(R.id.textViewFileError);
        fileLayout = rootView.findViewById(R.id.linearLayoutFile);
        sendAsGroup = rootView.findViewById(R.id.radioGroupSendAs);
        apiKeyLayout = rootView.findViewById(R.id.relativeLayoutApiKey);
        endPointGroup = rootView.findViewById(R.id.radioGroupEndPoint);
        sendAsNotificationRadio = rootView.findViewById(R.id.radioButtonNotification);
        sendAsDataRadio = rootView.findViewById(R.id.radioButtonData);
        sendAsBothRadio = rootView.findViewById(R.id.radioButtonBoth);
        endpointFcmRadio = rootView.findViewById(R.id.radioButtonFCM);
        endpointGcmRadio = rootView.findViewById(R.id.radioButtonGCM);
        endpointFcmV1Radio = rootView.findViewById(R.id.radioButtonFCMv1);
        notificationButton = rootView.findViewById(R.id.buttonNotification);
        dataButton = rootView.findViewById(R.id.buttonData);
        sendButton = rootView.findViewById(R.id.buttonSend);
        notificationRecycler = rootView.findViewById(R.id.recyclerViewNotification);
        dataRecycler = rootView.findViewById(R.id.recyclerViewData);
        toWrapper = rootView.findViewById(R.id.toWrapper);
        apiKeyWrapper = rootView.findViewById(R.id.apiKeyWrapper);
        apiKeyEditText = rootView.findViewById(R.id.editTextApiKey);
        toEditText = rootView.findViewById(R.id.editTextTo);
        pasteApiKeyView = rootView.findViewById(R.id.imageViewPaste);
        cancelApiKeyView = rootView.findViewById(R.id.imageViewCancel);
        pasteTokenView = rootView.findViewById(R.id.imageViewPasteToken);
        cancelTokenView = rootView.findViewById(R.id.imageViewCancelToken);
        // Matches the notification-only mode before any listener has run, because the listeners
        // only fire on a later change.
        notificationButton.setVisibility(View.VISIBLE);
        notificationRecycler.setVisibility(View.VISIBLE);
        dataButton.setVisibility(View.GONE);
        dataRecycler.setVisibility(View.GONE);

        // Each list gets its own fixed-size recycler with a vertical LinearLayoutManager. Both
        // adapters take this fragment as their second argument.
        notificationRecycler.setHasFixedSize(true);
        notificationRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        notificationAdapter = new KeyValuePairAdapter(notificationList, this);
        notificationRecycler.setAdapter(notificationAdapter);

        dataRecycler.setHasFixedSize(true);
        dataRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        dataAdapter = new KeyValuePairAdapter(dataList, this);
        dataRecycler.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every clickable view bound in bindListeners. Each case does one action and
        // then breaks.
        switch (v.getId()) {
            case R.id.buttonNotification:
                // The "notification" and "data" strings passed in are the same codes that
                // onMessageEvent uses to route rows to the two adapters.
                HeaderDialogFragment dialogFragment = new HeaderDialogFragment();
                Bundle argument = new Bundle();
                argument.putString("bundle_key", "notification");
                argument.putString("bundle_data", "notification");
                dialogFragment.setArguments(argument);
                dialogFragment.show(getFragmentManager(), FcmGcmRequestFragment.class.getSimpleName());
                break;
            case R.id.buttonData:
                HeaderDialogFragment dialogFragment2 = new HeaderDialogFragment();
                Bundle argument2 = new Bundle();
                argument2.putString("bundle_key", "data");
                argument2.putString("bundle_data", "data");
                dialogFragment2.setArguments(argument2);
                dialogFragment2.show(getFragmentManager(), FcmGcmRequestFragment.class.getSimpleName());
                break;
            case R.id.imageViewPaste:
                // Only the first clip item is taken and coerced to text. An empty clipboard gives
                // a null clip and so an empty field.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                String pasteData = clip != null ? String.valueOf(clip.getItemAt(0).coerceToText(getContext())) : "";
                apiKeyEditText.setText(pasteData);
                break;
            case R.id.imageViewCancel:
                apiKeyEditText.getText().clear();
                break;
            case R.id.imageViewPasteToken:
                ClipboardManager clipboard1 = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip1 = clipboard1.getPrimaryClip();
                String pasteData1 = clip1 != null ? String.valueOf(clip1.getItemAt(0).coerceToText(getContext())) : "";
                toEditText.setText(pasteData1);
                break;
            case R.id.imageViewCancelToken:
                toEditText.getText().clear();
                break;
            case R.id.buttonSelectFile:
                // Both the permission request and the picker use request code 100, which
                // onActivityResult checks. When permission is missing, only the request is made;
                // the picker waits for a later tap.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                } else {
                    openFilePicker();
                }
                break;
            case R.id.buttonSend:
                validateAndSend();
                break;
        }
    }

    /**
     * A "bundle_key" string, a saved request's timestamp, is used before a "bundle_data" long, a
     * collection timestamp. With a bundle that has neither, the background task still runs but
     * loads nothing and changes no views.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("bundle_key"))
                bundleKey = bundle.getString("bundle_key");
            else if (bundle.containsKey("bundle_data")) {
                collectionTimestamp = bundle.getLong("bundle_data");
            }
            // The database is read on a background thread. The results are applied on the UI
            // thread through runOnUiThread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Request loadedRequest = null;
                    if (!TextUtils.isEmpty(bundleKey)) {
                        loadedRequest = AppDatabase.getInstance(getContext()).restClientDao().getRequestByTimestamp(bundleKey);
                    } else if (collectionTimestamp != 0) {
                        Collection collection = AppDatabase.getInstance(getContext()).restClientDao().getCollectionByTimestamp(collectionTimestamp);
                        if (collection != null) {
                            loadedRequest = collection.getRequest();
                        }
                    }
                    request = loadedRequest;
                    final Request finalRequest = loadedRequest;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is filled in unless the request has a Notification. This
                            // covers both a missing saved row and a request saved without push
                            // fields.
                            if (finalRequest != null && finalRequest.getNotification() != null) {
                                apiKeyEditText.setText(finalRequest.getNotification().getApiKey());
                                toEditText.setText(finalRequest.getNotification().getToken());
                                // The endpoint strings are the ones buildNotification writes,
                                // compared case-insensitively. Checking a radio fires the endpoint
                                // listener, which switches between the key field and the file row.
                                if (finalRequest.getNotification().getEndPoint().equalsIgnoreCase("FCM")) {
                                    endpointFcmRadio.setChecked(true);
                                } else if (finalRequest.getNotification().getEndPoint().equalsIgnoreCase("GCM")) {
                                    endpointGcmRadio.setChecked(true);
                                } else if (finalRequest.getNotification().getEndPoint().equalsIgnoreCase("FCM V1")) {
                                    endpointFcmV1Radio.setChecked(true);
                                    if (!TextUtils.isEmpty(finalRequest.getNotification().getServiceAccountJson())) {
                                        // The stored JSON is written to a new file named from the
                                        // current milliseconds, such as "<millis>.json". It
                                        // becomes serviceAccountFile just as a picked file would.
                                        serviceAccountFile = Utility.getInstance().writeFile(String.format("%s.json", Calendar.getInstance().getTimeInMillis()), finalRequest.getNotification().getServiceAccountJson());
                                        filePathView.setText(serviceAccountFile.getAbsolutePath());
                                    }
                                }

                                if (finalRequest.getNotification().getSendAs().equalsIgnoreCase("NOTIFICATION")) {
                                    sendAsNotificationRadio.setChecked(true);
                                } else if (finalRequest.getNotification().getSendAs().equalsIgnoreCase("DATA")) {
                                    sendAsDataRadio.setChecked(true);
                                } else if (finalRequest.getNotification().getSendAs().equalsIgnoreCase("BOTH")) {
                                    sendAsBothRadio.setChecked(true);
                                }

                                // The rows are appended to whatever the lists already hold, and
                                // the matching adapter is then notified.
                                if (!finalRequest.getNotification().getNotificationList().isEmpty()) {
                                    notificationList.addAll(finalRequest.getNotification().getNotificationList());
                                    notificationAdapter.notifyDataSetChanged();
                                }
                                if (!finalRequest.getNotification().getDataList().isEmpty()) {
                                    dataList.addAll(finalRequest.getNotification().getDataList());
                                    dataAdapter.notifyDataSetChanged();
                                }

                                if (finalRequest.getResponse() != null) {
                                    // Posts the saved response so that any EventBus subscriber for
                                    // that type shows it, the same way handleResponse posts a
                                    // fresh one.
                                    EventBus.getDefault().post(finalRequest.getResponse());
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // set default notification
            notificationAdapter.getItems().clear();
            // With no arguments, the notification list starts with a "body" row and a "title" row
            // taken from string resources. The adapter's items are cleared first.
            notificationAdapter.addHeader(new Header("body", getString(R.string.notification_body)));
            notificationAdapter.addHeader(new Header("title", getString(R.string.notification_title)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only a successful picker result with request code 100 and non-null data goes on;
        // anything else returns at once.
        super.onActivityResult(requestCode, resultCode, resultData);
        // If the selection didn't work
        if (resultCode != Activity.RESULT_OK || requestCode != 100 || resultData == null) {
            return;
        }

        try {
            Uri uri = resultData.getData();
            String uriString = uri.toString();
            if (uriString.startsWith("content://")) {
                // A content Uri has no file path, so its text is copied into a file of the app's
                // own, named as loadArguments names stored JSON.
                try (BufferedSource source = Okio.buffer(Okio.source(getActivity().getContentResolver().openInputStream(uri)))) {
                    serviceAccountFile = Utility.getInstance().writeFile(String.format("%s.json", Calendar.getInstance().getTimeInMillis()), source.readUtf8());
                }
            } else {
                // A non-content Uri is taken as a plain file path and used in place, without being
                // copied.
                serviceAccountFile = new File(uri.getPath());
            }
            // The display name comes from the provider's DISPLAY_NAME for content Uris, or from
            // the file name for file Uris. Any other scheme leaves it null, which skips the
            // extension check and leaves the path view unchanged.
            String displayName = null;
            if (uriString.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            } else if (uriString.startsWith("file://")) {
                displayName = serviceAccountFile.getName();
            }


            if (!TextUtils.isEmpty(displayName)) {
                // The extension is the text after the last dot. "key.prod.json" splits to
                // ["key","prod","json"] and is accepted, while a name with no dot, such as "key",
                // yields "key" and is rejected.
                String[] ext = displayName.split("\\.");
                if (ext != null && ext.length != 0) {
                    String extension = ext[ext.length - 1];
                    if ("json".equalsIgnoreCase(extension)) {
                        filePathView.setText(serviceAccountFile.getAbsolutePath());
                        // An empty message from validateServiceAccountJson means the file passed
                        // the check. The error view's visibility is what validateAndSend later
                        // reads as the FCM V1 validity flag.
                        String msg = Utility.getInstance().validateServiceAccountJson(Utility.getInstance().readFile(serviceAccountFile));
                        if (TextUtils.isEmpty(msg)) {
                            fileErrorView.setText(msg);
                            fileErrorView.setVisibility(View.GONE);
                        } else {
                            fileErrorView.setText(msg);
                            fileErrorView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A file that is not JSON is forgotten and its path cleared, so FCM V1
                        // sending stays blocked until another file is chosen.
                        Utility.getInstance().showToast(getString(R.string.please_select_json_file_only), getContext());
                        serviceAccountFile = null;
                        filePathView.setText("");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the API key only for FCM and GCM, and the token for every endpoint. It then either
     * focuses the last field that failed or dispatches to the sender for the checked endpoint. FCM
     * V1 also needs a chosen file whose error view is hidden.
     */
    private void validateAndSend() {
        // if FCM or GCM is selected then check api key validation
        if (endPointGroup.getCheckedRadioButtonId() == R.id.radioButtonFCM
                || endPointGroup.getCheckedRadioButtonId() == R.id.radioButtonGCM) {
            if (TextUtils.isEmpty(apiKeyEditText.getText().toString().trim())) {
                focusView = apiKeyEditText;
                formValid = false;
                apiKeyWrapper.setError("Please Enter Api Key");
                // Each failed key check adds another watcher to the field. Every watcher rewrites
                // formValid and the error after each edit.
                watchApiKey();
            }
        } else {
            // FCM V1 needs no key, so the form starts valid and any earlier key error is hidden.
            formValid = true;
            apiKeyWrapper.setErrorEnabled(false);
        }

        if (TextUtils.isEmpty(toEditText.getText().toString().trim())) {
            focusView = toEditText;
            formValid = false;
            toWrapper.setError("Please Enter Token Id");
            watchToken();
        }

        // The send is skipped only when the form is invalid and a field was marked for focus.
        if (!formValid && focusView != null) {
            focusView.requestFocus();
        } else {
            if (focusView != null)
                focusView.clearFocus();
            // The start time is taken here, before dispatch, so the reported response time
            // includes building the request and, for FCM V1, fetching the access token.
            requestStartTime = Calendar.getInstance().getTimeInMillis();
            if (endPointGroup.getCheckedRadioButtonId() == R.id.radioButtonFCM) {
                sendFcmLegacy();
            } else if (endPointGroup.getCheckedRadioButtonId() == R.id.radioButtonGCM) {
                sendGcm();
            } else if (endPointGroup.getCheckedRadioButtonId() == R.id.radioButtonFCMv1) {
                if (serviceAccountFile != null) {
                    if (fileErrorView.getVisibility() == View.GONE) {
                        showProgress();
                        // The progress dialog is shown on the UI thread before the hand-off.
                        // sendFcmV1 then reads the file and fetches the access token off the main
                        // thread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                sendFcmV1();
                            }
                        });
                    }
                } else {
                    // With no file chosen, the message shows in the error view instead of a
                    // request being sent.
                    fileErrorView.setVisibility(View.VISIBLE);
                    fileErrorView.setText("Please select json file");
                }
            }
        }
    }

    /**
     * Authenticates with "key=<api key>". The headers are handed to ResetHelper before the client
     * is obtained, in the same order as the other two senders.
     */
    private void sendFcmLegacy() {
        showProgress();
        Map<String, String> headerList = new HashMap<>();
        headerList.put("Content-Type", "application/json");
        headerList.put("Authorization", String.format("key=%s", apiKeyEditText.getText().toString().trim()));
        ResetHelper.setHeaders(headerList);
        Api api = ResetHelper.getClient("https://fcm.googleapis.com/")
                .create(Api.class);
        Call<ResponseBody> pushCall = api.firebaseNotification("fcm/send", RequestBody.create(MultipartBody.FORM, buildLegacyPayload()));
        // Retrofit on Android delivers these callbacks on the main thread, which handleResponse
        // relies on when it selects a tab. Both outcomes dismiss the dialog that was shown at the
        // start.
        pushCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgress();
                handleResponse(response, "POST");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgress();
                handleError(t);
            }
        });
        // Logged right after the call is queued, so it counts attempts rather than answered calls.
        Utility.getInstance().logEvent("FCM_GCM", "NOTIFICATION_FCM", new HashMap<String, String>());
    }

    /**
     * Runs on a background thread started by validateAndSend. If reading the project id or
     * fetching the token throws, projectId stays "" and no Authorization header is set, yet the
     * call is still made.
     */
    private void sendFcmV1() {
        final Map<String, String> headerList = new HashMap<>();
        headerList.put("Content-Type", "application/json");
        String projectId = "";
        try {
            projectId = new JSONObject(Utility.getInstance().readFile(serviceAccountFile)).getString("project_id");
            String token = Utility.getInstance().getAccessToken(serviceAccountFile);
            headerList.put("Authorization", String.format("Bearer %s", token));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        ResetHelper.setHeaders(headerList);
        Api api = ResetHelper.getClient("https://fcm.googleapis.com/")
                .create(Api.class);
        // The project id from the service account file is passed to firebaseNotificationV1 with
        // the V1 payload as the body.
        Call<ResponseBody> pushCall = api.firebaseNotificationV1(projectId, RequestBody.create(MultipartBody.FORM, buildV1Payload()));
        pushCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismisses the dialog that validateAndSend showed before starting the background
                // thread.
                dismissProgress();
                handleResponse(response, "POST");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgress();
                handleError(t);
            }
        });
        Utility.getInstance().logEvent("FCM_GCM", "NOTIFICATION_FCM_V1", new HashMap<String, String>());
    }

    /**
     * Works the same way as sendFcmLegacy, but with the GCM host and the "gcm/send" path.
     */
    private void sendGcm() {
        showProgress();
        Map<String, String> headerList = new HashMap<>();
        headerList.put("Content-Type", "application/json");
        headerList.put("Authorization", String.format("key=%s", apiKeyEditText.getText().toString().trim()));
        ResetHelper.setHeaders(headerList);
        Api api = ResetHelper.getClient("https://gcm-http.googleapis.com/")
                .create(Api.class);
        Call<ResponseBody> pushCall = api.firebaseNotification("gcm/send", RequestBody.create(MultipartBody.FORM, buildLegacyPayload()));
        pushCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgress();
                handleResponse(response, "POST");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgress();
                handleError(t);
            }
        });
        Utility.getInstance().logEvent("FCM_GCM", "NOTIFICATION_GCM", new HashMap<String, String>());
    }

    /**
     * Produces {"to":token,"notification":{...},"data":{...}}. Both objects are always present,
     * even when empty, whatever send-as mode is chosen. For example, token "abc" with one row
     * title=Hi and no data rows gives {"to":"abc","notification":{"title":"Hi"},"data":{}}.
     */
    private String buildLegacyPayload() {
        JSONObject payloadObject = new JSONObject();
        try {
            payloadObject = new JSONObject();
            JSONObject notificationObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            payloadObject.put("to", toEditText.getText().toString().trim());
            if (!notificationList.isEmpty()) {
                for (Object object : notificationList) {
                    Header header = (Header) object;
                    // A later row with the same key replaces an earlier one, because
                    // JSONObject.put overwrites the value.
                    notificationObject.put(header.getKey(), header.getValue());
                }
            }
            payloadObject.put("notification", notificationObject);
            // dataObject is attached before it is filled. put keeps the reference, so the rows
            // added below still appear in the output.
            payloadObject.put("data", dataObject);

            if (!dataList.isEmpty()) {
                for (Object object : dataList) {
                    Header header = (Header) object;
                    dataObject.put(header.getKey(), header.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payloadObject.toString();
    }

    /**
     * Wraps the same rows as the legacy payload in a "message" object, keyed by "token" instead of
     * "to": {"message":{"token":"abc","notification":{...},"data":{...}}}.
     */
    private String buildV1Payload() {
        JSONObject payloadObject = new JSONObject();
        try {
            payloadObject = new JSONObject();
            JSONObject messageObject = new JSONObject();
            JSONObject notificationObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            messageObject.put("token", toEditText.getText().toString().trim());
            if (!notificationList.isEmpty()) {
                for (Object object : notificationList) {
                    Header header = (Header) object;
                    notificationObject.put(header.getKey(), header.getValue());
                }
            }

            messageObject.put("notification", notificationObject);
            messageObject.put("data", dataObject);

            if (!dataList.isEmpty()) {
                for (Object object : dataList) {
                    Header header = (Header) object;
                    dataObject.put(header.getKey(), header.getValue());
                }
            }

            // The message is attached last, after both of its inner objects are complete.
            payloadObject.put("message", messageObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payloadObject.toString();
    }

    /**
     * After every edit, sets the key error and formValid from whether the trimmed text is empty.
     */
    private void watchApiKey() {
        apiKeyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(apiKeyEditText.getText().toString().trim())) {
                    formValid = false;
                    apiKeyWrapper.setErrorEnabled(true);
                    apiKeyWrapper.setError("Please Enter Api Key");
                } else {
                    formValid = true;
                    apiKeyWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * Works the same way as watchApiKey, but for the token. Both watchers write the same
     * formValid, so the field edited last decides its value.
     */
    private void watchToken() {
        toEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(toEditText.getText().toString().trim())) {
                    formValid = false;
                    toWrapper.setErrorEnabled(true);
                    toWrapper.setError("Please Enter Token Id");
                } else {
                    formValid = true;
                    toWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * A dialog that exists but is hidden is shown again. Otherwise a new dialog is created, stored
     * in the field and shown.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Request is processing...");
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog is showing, so repeated dismissals are harmless.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only a timeout gets a toast; every other failure is only logged. handleResponse is not
     * called on failure, so nothing is recorded in history.
     */
    private void handleError(final Throwable t) {
        Logger.log("AppLog", "printLog: " + t.getMessage());
        if (t instanceof SocketTimeoutException) {
            Utility.getInstance().showToast(getString(R.string.timeout_error), getContext());
        }
    }

    private void openFilePicker() {
        String[] mimeTypes = {"application/json", "text/plain"};

        Intent intent = new Intent()
                .setType("*/*")
                .setAction(Intent.ACTION_GET_CONTENT)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 100);
    }

    /**
     * Converts the Retrofit answer into the app's Response model and posts it. It then records a
     * Request built from the form on a background thread. The method argument is only stored on
     * that Request.
     */
    private void handleResponse(Response<ResponseBody> response, String method) {
        try {
            final com.app.restclient.models.Response httpResponse = new com.app.restclient.models.Response();
            httpResponse.setResponseCode(String.valueOf(response.code()));
            httpResponse.setResponseTime(String.format("%s ms", Calendar.getInstance().getTimeInMillis() - requestStartTime));
            httpResponse.setHeaderList(toHeaders(response.headers()));
            String message;
            if (response.body() != null) {
                // string() reads the whole body once, which is why the success body is tried first
                // and the error body only when there is no success body.
                message = response.body().string();
            } else if (response.errorBody() != null) {
                message = response.errorBody().string();
            } else {
                message = "NO BODY";
            }
            httpResponse.setResponseBody(message);
            // The content type is taken from the success body only, so an error response is
            // recorded as "NO CONTENT TYPE".
            httpResponse.setContentType(response.body() != null && response.body().contentType() != null ? response.body().contentType().toString() : "NO CONTENT TYPE");
            if (getParentFragment() != null && getParentFragment() instanceof FcmTabsFragment) {
                TabLayout tabLayout = ((FcmTabsFragment) getParentFragment()).getTabLayout();
                // Selects the second tab of a parent FcmTabsFragment. Any other parent only gets a
                // log line.
                tabLayout.getTabAt(1).select();
            } else {
                Logger.log("AppLog", "printLog: something goes wrong..." + getParentFragment() + "   ");
            }
            // Posted before the history is saved, so subscribers see the full body even when the
            // stored copy is blanked below.
            EventBus.getDefault().post(httpResponse);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The field is replaced by a new Request whose Notification comes from the
                    // current form and whose timestamp is the time of saving.
                    request = new Request();
                    request.setMethod(method);
                    request.setTimestamp(String.valueOf(Calendar.getInstance().getTimeInMillis()));

                    request.setNotification(buildNotification());
                    request.setResponse(httpResponse);
                    // When toggleApiResponse is off, the body is cleared on the same Response
                    // object that was posted, before it is stored.
                    if (!AppConstants.toggleApiResponse) {
                        if (httpResponse != null) {
                            httpResponse.setResponseBody("");
                        }
                    }
                    // A signed-in user gets a pushed child under users/<uid>/history, and its key
                    // is kept on the Request. The state is set to "SYNCED" before the write and
                    // changed to "NOT_SYNCED" if the write fails. A user who is not signed in only
                    // gets the local insert.
                    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (firebaseUser != null) {
                        FirebaseDatabase firebaseDatabase = RestController.getInstance().getDatabase();
                        DatabaseReference firebaseReference = firebaseDatabase.getReference()
                                .child("users")
                                .child(firebaseUser.getUid())
                                .child("history").push();
                        String firebaseKey = firebaseReference.getKey();
                        request.setFirebaseKey(firebaseKey);
                        request.setState("SYNCED");
                        firebaseReference.setValue(request, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                if (firebaseError != null) {
                                    request.setState("NOT_SYNCED");
                                    Log.e("AppLog", "onComplete: HISTORY ERROR");
                                } else {
                                    Log.e("AppLog", "onComplete: HISTORY SUCCESS");
                                }
                                // Whether the remote write succeeds or fails, the local row is
                                // inserted once; the lookup by timestamp prevents a second insert.
                                new BackgroundHelper().executeCode(new ThreadHelper() {
                                    @Override
                                    public void threadCode() {
                                        Request isPresent = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getRequestByTimestamp(request.getTimestamp());
                                        if (isPresent == null) {
                                            AppDatabase.getInstance(getContext()).restClientDao().insertRequest(request);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        AppDatabase.getInstance(getContext()).restClientDao().insertRequest(request);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one Header per distinct name. OkHttp's Headers.get returns the last value for a name,
     * so two Set-Cookie lines become a single row holding the second value.
     */
    private List toHeaders(Headers headers) {
        List headerList = new ArrayList();
        for (String header : headers.names()) {
            Header header1 = new Header(header, headers.get(header));
            headerList.add(header1);
            System.out.println("getResponseHeaders " + header1.toString());
        }
        return headerList;
    }

    /**
     * Replaces the key and value of every row whose key matches the old header's key, compared
     * case-insensitively. When there is no old header or no row matches, the new header is
     * appended. For example, editing "title" to "subject" renames that row in place.
     */
    private void updateHeader(Event event, KeyValuePairAdapter adapter) {
        boolean headerUpdated = false;
        for (Object object : adapter.getItems()) {
            Header header = (Header) object;
            if (event.getOldHeader() != null && header.getKey().equalsIgnoreCase(event.getOldHeader().getKey())) {
                header.setKey(event.getHeader().getKey());
                header.setValue(event.getHeader().getValue());
                headerUpdated = true;
            }
        }

        if (!headerUpdated) {
            adapter.addHeader(event.getHeader());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * clearCheck runs before each setChecked, so the default radio is a real change even if it was
     * already checked, and the listeners reapply visibility. The notification and data rows are
     * left as they are.
     */
    private void resetForm() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request = null;
                endPointGroup.clearCheck();
                endpointFcmRadio.setChecked(true);
                apiKeyEditText.getText().clear();
                toEditText.getText().clear();
                serviceAccountFile = null;
                filePathView.setText("");
                fileErrorView.setText("");
                sendAsGroup.clearCheck();
                sendAsNotificationRadio.setChecked(true);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 is the one the select-file button requests. The result does not open the
        // picker.
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
            }
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the EventBus calls paired, since
        // registering an already registered subscriber throws.
        EventBus.getDefault().register(this);
        // While started, RestController can call getCloudRequest and getCollectionTimestamp on
        // this fragment; it is reset to null in onStop.
        RestController.getInstance().setCloudHelper(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        RestController.getInstance().setCloudHelper(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Only events that carry a header are routed, by code, to the notification or data
        // adapter. Other codes are ignored here.
        if (event != null && event.getHeader() != null) {
            if ("notification".equalsIgnoreCase(event.getCode())) {
                updateHeader(event, notificationAdapter);
            } else if ("data".equalsIgnoreCase(event.getCode())) {
                updateHeader(event, dataAdapter);
            }
        }
        // A "RESET" code clears the form fields and restores the default radios.
        if (event != null && "RESET".equalsIgnoreCase(event.getCode())) {
            Logger.log("AppLog", "onMessageEvent: RESET");
            resetForm();
        }
    }

    /**
     * The form's key, token, endpoint (with the service account JSON for FCM V1) and send-as
     * lists, as history and collections store them and loadArguments fills them back.
     */
    private Notification buildNotification() {
        Notification notification = new Notification();
        notification.setApiKey(apiKeyEditText.getText().toString().trim());
        notification.setToken(toEditText.getText().toString().trim());
        // These endpoint strings are the ones loadArguments compares, case-insensitively, when it
        // refills the radios.
        if (endPointGroup.getCheckedRadioButtonId() == R.id.radioButtonFCM) {
            notification.setEndPoint("FCM");
        } else if (endPointGroup.getCheckedRadioButtonId() == R.id.radioButtonGCM) {
            notification.setEndPoint("GCM");
        } else if (endPointGroup.getCheckedRadioButtonId() == R.id.radioButtonFCMv1) {
            notification.setEndPoint("FCM V1");
            // A form saved to a collection may have no file chosen yet.
            if (serviceAccountFile != null) {
                try {
                    notification.setServiceAccountJson(Utility.getInstance().readFile(serviceAccountFile));
                } catch (IOException e) {
                    Logger.logException(new Exception("Exception in ServiceAccountJson", e));
                }
            }
        }

        // Each mode stores only its own lists: "NOTIFICATION" stores no data list, and "DATA"
        // stores no notification list. With no send-as radio checked, no mode or list is set.
        if (sendAsGroup.getCheckedRadioButtonId() == R.id.radioButtonNotification) {
            notification.setSendAs("NOTIFICATION");
            notification.setNotificationList(notificationList);
        } else if (sendAsGroup.getCheckedRadioButtonId() == R.id.radioButtonData) {
            notification.setSendAs("DATA");
            notification.setDataList(dataList);
        } else if (sendAsGroup.getCheckedRadioButtonId() == R.id.radioButtonBoth) {
            notification.setSendAs("BOTH");
            notification.setNotificationList(notificationList);
            notification.setDataList(dataList);
        }
        return notification;
    }

    @Override
    public Request getCloudRequest() {
        // Builds a new POST Request from the form each time it is called. It has no response and,
        // unlike handleResponse, does not touch the request field.
        Request request = new Request();
        request.setMethod("POST");
        request.setTimestamp(String.valueOf(Calendar.getInstance().getTimeInMillis()));

        request.setNotification(buildNotification());
        return request;
    }

    @Override
    public long getCollectionTimestamp() {
        // This is 0 unless the fragment was opened with a "bundle_data" collection timestamp.
        return collectionTimestamp;
    }
}
