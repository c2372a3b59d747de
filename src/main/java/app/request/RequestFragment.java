/*
 * Builds and sends one HTTP request from a form: a URL field whose {{name}} placeholders are
 * replaced with values of the selected environment, a method spinner, header and query lists, and
 * a body that is raw text, one file, or a form of text and file rows. On send, sendGetOrRequest
 * resolves and checks the URL, records requestStartTime and dispatches by method; each sender
 * splits the URL into base and path, copies the headers to ApiClient and enqueues a Retrofit call.
 * Callbacks hand the result to handleResponse, handleHeadResponse or logFailure, which build a
 * response model and save a Request to the database on a background thread; the two response
 * handlers also post the model on EventBus. Header and query edits and RESET commands arrive as
 * Event messages, received only between onStart and onStop. The header, query and form lists are
 * shared by the adapters, the senders and the save code, while requestStartTime, selectedFileUri
 * and fileHelper carry state from one step to the next.
 */
package app.request;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EnvironmentAdapter;
import app.adapters.FormDataAdapter;
import app.adapters.KeyValuePairAdapter;
import app.dialog.EnvironmentDialog;
import network.ApiClient;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.FileHelper;
import com.app.restclient.interfaces.RestHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Event;
import com.app.restclient.models.FileBody;
import com.app.restclient.models.FormBody;
import com.app.restclient.models.Header;
import com.app.restclient.models.PostFormData;
import com.app.restclient.models.Request;
import com.app.restclient.models.Tab;
import com.app.restclient.models.TextBody;
import com.app.restclient.retrofit.services.Api;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.FileUtils;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Headers;

/**
 * Acts as the click listener for every button on the screen and as the RestHelper that
 * RestController holds from onStart to onStop, through which other code reads collectionTimestamp
 * and the last saved request.
 */
public class RequestFragment extends Fragment implements View.OnClickListener, RestHelper {

    // Pick File Request
    private static final int FILE_REQUEST_CODE = 100;
    /**
     * The two request codes let onActivityResult tell the two pickers apart: FILE_REQUEST_CODE
     * results become the single body file in selectedFileUri, while FORM_FILE_REQUEST_CODE results
     * go to fileHelper for one form row. FILE_REQUEST_CODE is also passed as the code of both
     * permission requests.
     */
    private static final int FORM_FILE_REQUEST_CODE = 101;
    private AppCompatSpinner requestTypeSpinner;
    private TextInputLayout urlInputLayout;
    private ImageView envDetailsImage;
    /**
     * Set just before dispatch in sendGetOrRequest and subtracted in handleResponse,
     * handleHeadResponse and logFailure to get the elapsed time. It is one field, so a second send
     * before the first answer returns moves the start point for both.
     */
    private long requestStartTime;
    private TextView urlPreviewText, filePathText;
    private EditText urlEdit, rawBodyEdit;
    private RadioGroup formRadioGroup;
    private RecyclerView queryParamsList, headerRecycler, formRecycler, envRecycler;
    private Button headerButton, queryParamsButton, sendButton, addMoreButton, selectFileButton;
    private LinearLayout formLayout, fileLayout, rawBodyLayout, bodyWrapper;
    private TextView bodyErrorText, fileErrorText;
    /**
     * Created on the first showProgressDialog call and kept for reuse; hideProgressDialog
     * dismisses whichever dialog this field refers to.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by a FILE_REQUEST_CODE pick and read by the file-body branches of the POST, PUT and
     * PATCH senders. While it is null those branches show a toast and send nothing; resetForm sets
     * it back to null.
     */
    private Uri selectedFileUri;
    /**
     * Holds the request passed in the arguments so readArguments can fill the form, is replaced by
     * a new Request in each save task after a response or failure, and is set to null by
     * resetForm. getRestRequest hands it out, so callers see whichever of these happened last.
     */
    private Request restRequest;
    /**
     * The callback for a form-row file pick. startFilePicker stores it before launching the
     * picker, onActivityResult passes the picked Uri to it, and resetForm clears it.
     */
    private FileHelper fileHelper;
    /**
     * The header, query and form adapters are built on these same lists. They must be changed in
     * place and followed by the adapter's notifyDataSetChanged() call, never reassigned.
     */
    private List headers = new ArrayList();
    private List queryParams = new ArrayList();
    private List formData = new ArrayList();
    private KeyValuePairAdapter headerAdapter;
    private KeyValuePairAdapter queryAdapter;
    private FormDataAdapter formAdapter;
    private RadioButton textRadio, fileRadio, formRadio;
    /**
     * Read from the "bundle_data" argument and returned by getCollectionTimestamp; it stays 0 when
     * the arguments carry no such value.
     */
    private long collectionTimestamp;
    private String bundleKey;
    private View rootView;
    /**
     * The list order is the spinner order: positions 0 to 6 map to GET, POST, PUT, DELETE, HEAD,
     * OPTIONS, PATCH. onItemSelected, dispatchByMethod and the save code turn a position into a
     * name through this list, and selectMethodSpinner uses the same positions as fixed numbers, so
     * all of them must change together.
     */
    private List methodNames;
    /**
     * Set false by each failed URL or raw-body check and true by a passing one; sendGetOrRequest
     * sets it to true at the start of every send before checking again.
     */
    boolean urlValid = false;
    /**
     * Remembers the last view that failed validation. It is not reset between sends, so a later
     * successful send clears focus from that view before dispatching.
     */
    View errorFocusView = null;

    @Override
    public void onClick(View view) {
        // All six clickable views share this listener and are told apart by view id. The header
        // and query buttons open the same dialog, distinguished by the "bundle_key" argument;
        // "header" and "request" are also the Event codes that onMessageEvent routes to the header
        // and query adapters.
        switch (view.getId()) {
            case R.id.buttonHeader:
                HeaderDialogFragment headerDialogFragment = new HeaderDialogFragment();
                Bundle headerArgs = new Bundle();
                headerArgs.putString("bundle_key", "header");
                headerDialogFragment.setArguments(headerArgs);
                headerDialogFragment.show(getFragmentManager(), RequestFragment.class.getSimpleName());
                break;
            case R.id.buttonAddMore:
                // The loop overwrites isValid for each row that has an error helper, so the last
                // such row decides. For helpers returning false and then true, isValid ends true;
                // when no row has a helper, isValid stays false and no row is added.
                boolean isValid = false;
                for (PostFormData data : (List<PostFormData>) formData) {
                    if (data.getErrorHelper() != null) {
                        isValid = data.getErrorHelper().error();
                    }
                }
                if (isValid) {
                    // A new row starts as a TEXT row; it is added to the shared list the adapter
                    // reads, then the adapter is told to redraw and the list scrolls to the new
                    // last index, size minus one.
                    PostFormData postFormData = new PostFormData();
                    postFormData.setType("TEXT");
                    formData.add(postFormData);
                    formAdapter.notifyDataSetChanged();
                    formRecycler.scrollToPosition(formData.size() - 1);
                }
                break;
            case R.id.buttonQueryParams:
                HeaderDialogFragment queryDialogFragment = new HeaderDialogFragment();
                Bundle queryArgs = new Bundle();
                queryArgs.putString("bundle_key", "request");
                queryDialogFragment.setArguments(queryArgs);
                queryDialogFragment.show(getFragmentManager(), RequestFragment.class.getSimpleName());
                break;
            case R.id.buttonSend:
                // Every method, not only GET, starts here; sendGetOrRequest does the URL work and
                // then dispatches by the spinner's method.
                sendGetOrRequest();
                break;
            case R.id.imageViewEnvDetails:
                EnvironmentDialog environmentDialog = new EnvironmentDialog();
                environmentDialog.show(getFragmentManager(), EnvironmentDialog.class.getName());
                break;
            case R.id.buttonSelectFile:
                // When write permission is missing, only the permission request is made and the
                // picker is not opened; the picker opens on a later tap once the permission is
                // held.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, FILE_REQUEST_CODE);
                } else {
                    launchFilePicker();
                }
                break;
        }
    }

    /**
     * Opens a chooser for an image pick from the external media store; the result returns to
     * onActivityResult under FILE_REQUEST_CODE and becomes the single body file.
     */
    private void launchFilePicker() {
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select File");
        startActivityForResult(intent, FILE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with non-null data is used. Each branch converts the returned
        // Uri through Utility.getFileUri; any exception on the way is printed and swallowed, so
        // the previous selection stays in place.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == FILE_REQUEST_CODE && data != null) {
                    // Stores the converted Uri as the body file, shows its path, and hides the "no
                    // file" error that sendBodyRequest may have shown.
                    selectedFileUri = Utility.getInstance().getFileUri(data.getData(), 800, getActivity());
                    // The File is built only to log its size in a readable short form.
                    File file = new File(selectedFileUri.getPath());
                    Log.e("RequestFragment", "onActivityResult: " + Formatter.formatShortFileSize(getContext(), file.length()));
                    filePathText.setText(selectedFileUri.getPath());
                    fileErrorText.setVisibility(View.GONE);
                }
                if (requestCode == FORM_FILE_REQUEST_CODE && data != null) {
                    // The form-row result is passed to the helper that startFilePicker stored,
                    // which writes it into the row that asked for it.
                    Uri formFileUri = Utility.getInstance().getFileUri(data.getData(), 800, getActivity());
                    fileHelper.filePath(formFileUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The order matters: bindViews needs rootView, setListeners needs the bound views, and
        // readArguments fills adapters that bindViews creates.
        rootView = inflater.inflate(R.layout.fragment_request, container, false);
        bindViews();
        setListeners();
        readArguments();
        Utility.getInstance().logEvent("HOME", "HOME_OPEN", new HashMap());
        return rootView;
    }

    private void bindViews() {
        // Besides finding views, this builds the three adapters over the shared lists, seeds the
        // form with one row, and loads the environment variables, calling the database on the
        // calling thread.
        envDetailsImage = rootView.findViewById(R.id.imageViewEnvDetails);
        urlPreviewText = rootView.findViewById(R.id.textViewUrlPreview);
        queryParamsList = rootView.findViewById(R.id.recyclerViewQueryParams);
        headerRecycler = rootView.findViewById(R.id.recyclerViewHeaderParams);
        formRecycler = rootView.findViewById(R.id.recyclerViewForm);
        envRecycler = rootView.findViewById(R.id.recyclerViewEnv);
        headerButton = rootView.findViewById(R.id.buttonHeader);
        queryParamsButton = rootView.findViewById(R.id.buttonQueryParams);
        sendButton = rootView.findViewById(R.id.buttonSend);
        addMoreButton = rootView.findViewById(R.id.buttonAddMore);
        urlEdit = rootView.findViewById(R.id.editTextUrl);
        formRadioGroup = rootView.findViewById(R.id.radioGroupForm);
        formLayout = rootView.findViewById(R.id.linearLayoutForm);
        fileLayout = rootView.findViewById(R.id.linearLayoutText);
        rawBodyLayout = rootView.findViewById(R.id.linearLayoutBody);
        selectFileButton = rootView.findViewById(R.id.buttonSelectFile);
        rawBodyEdit = rootView.findViewById(R.id.editTextRaw);
        requestTypeSpinner = rootView.findViewById(R.id.spinnerRequestType);
        bodyWrapper = rootView.findViewById(R.id.linearLayoutBodyWrapper);
        urlInputLayout = rootView.findViewById(R.id.urlWrapper);
        filePathText = rootView.findViewById(R.id.textViewFilePath);
        bodyErrorText = rootView.findViewById(R.id.textViewBodyError);
        textRadio = rootView.findViewById(R.id.radioButtonText);
        fileRadio = rootView.findViewById(R.id.radioButtonFile);
        formRadio = rootView.findViewById(R.id.radioButtonForm);
        fileErrorText = rootView.findViewById(R.id.textViewFileError);

        // Set Request Type Names
        methodNames = Arrays.asList("GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "PATCH");

        // Each list gets a vertical LinearLayoutManager and an adapter built on the field list it
        // displays, so later in-place changes plus notifyDataSetChanged are enough to redraw.
        headerRecycler.setHasFixedSize(true);
        LinearLayoutManager headerLinearLayoutManager = new LinearLayoutManager(getContext());
        headerRecycler.setLayoutManager(headerLinearLayoutManager);
        headerAdapter = new KeyValuePairAdapter(headers, RequestFragment.this);
        headerRecycler.setAdapter(headerAdapter);

        queryParamsList.setHasFixedSize(true);
        LinearLayoutManager queryLinearLayoutManager = new LinearLayoutManager(getContext());
        queryParamsList.setLayoutManager(queryLinearLayoutManager);
        queryAdapter = new KeyValuePairAdapter(queryParams, RequestFragment.this);
        queryParamsList.setAdapter(queryAdapter);

        formRecycler.setHasFixedSize(true);
        LinearLayoutManager formLinearLayoutManager = new LinearLayoutManager(getContext());
        formRecycler.setLayoutManager(formLinearLayoutManager);
        formRecycler.setItemAnimator(new DefaultItemAnimator());
        // Seeds one empty TEXT row so the form starts with a row to edit; resetForm seeds the same
        // row again after clearing.
        PostFormData postFormData = new PostFormData();
        postFormData.setType("TEXT");
        formData.add(postFormData);
        formAdapter = new FormDataAdapter(formData, RequestFragment.this);
        formRecycler.setAdapter(formAdapter);

        envRecycler.setHasFixedSize(true);
        LinearLayoutManager envLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        envRecycler.setLayoutManager(envLinearLayoutManager);
        envRecycler.setItemAnimator(new DefaultItemAnimator());

        // Chooses the environment: the stored "selected_environment" preference is used when it is
        // non-empty and the database has variables for it (count not 0). Otherwise the database's
        // selected environment is used and written back to the preference, so updateUrlPreview,
        // sendGetOrRequest and resolveUrl all read the same name. For example, a stored name with
        // zero variables falls back to the default and replaces the stored name.
        String selectedEnvironment = Utility.getInstance().readPreference(RestController.getInstance(), "selected_environment", "");
        String defaultEnvironment = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getSelectedEnvironment();
        List environments = new ArrayList();

        if (!TextUtils.isEmpty(selectedEnvironment)) {
            if (AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentCount(selectedEnvironment) != 0) {
                environments = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(selectedEnvironment);
            } else {
                environments = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(defaultEnvironment);
                Utility.getInstance().writePreference(RestController.getInstance(), "selected_environment", defaultEnvironment);
            }
        } else {
            environments = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(defaultEnvironment);
            Utility.getInstance().writePreference(RestController.getInstance(), "selected_environment", defaultEnvironment);
        }

        // With no variables the environment details image is hidden; otherwise the variables are
        // shown in the horizontal list, and the adapter is given urlEdit.
        if (environments.isEmpty()) {
            envDetailsImage.setVisibility(View.GONE);
        } else {
            envDetailsImage.setVisibility(View.VISIBLE);
            EnvironmentAdapter environmentAdapter = new EnvironmentAdapter(environments, urlEdit, 0);
            envRecycler.setAdapter(environmentAdapter);
        }
    }

    private void setListeners() {
        headerButton.setOnClickListener(this);
        queryParamsButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        addMoreButton.setOnClickListener(this);
        selectFileButton.setOnClickListener(this);
        envDetailsImage.setOnClickListener(this);

        // Shows exactly one of the three body layouts for the checked button. The same checked id
        // later chooses the body branch in the POST, PUT and PATCH senders and in the save code.
        formRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radioButtonForm:
                        formLayout.setVisibility(View.VISIBLE);
                        rawBodyLayout.setVisibility(View.GONE);
                        fileLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radioButtonFile:
                        fileLayout.setVisibility(View.VISIBLE);
                        formLayout.setVisibility(View.GONE);
                        rawBodyLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radioButtonText:
                        rawBodyLayout.setVisibility(View.VISIBLE);
                        fileLayout.setVisibility(View.GONE);
                        formLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });

        requestTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is looked up in methodNames, so the spinner entries must be in that
                // list's order. The body section is visible only for POST, PUT and PATCH.
                switch ((String) methodNames.get(i)) {
                    case "GET":
                        bodyWrapper.setVisibility(View.GONE);
                        break;
                    case "POST":
                    case "PUT":
                    case "PATCH":
                        bodyWrapper.setVisibility(View.VISIBLE);
                        break;
                    case "DELETE":
                    case "HEAD":
                    case "OPTIONS":
                        bodyWrapper.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void readArguments() {
        // Three argument shapes are checked in order: a saved request together with its
        // "bundle_data" timestamp, a "bundle_key" string, or a bare "bundle_data" timestamp. With
        // no arguments at all nothing is filled in.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("bundle_request")) {
                restRequest = arguments.getParcelable("bundle_request");
                collectionTimestamp = arguments.getLong("bundle_data");
            } else if (arguments.containsKey("bundle_key")) {
                bundleKey = arguments.getString("bundle_key");
            } else if (arguments.containsKey("bundle_data")) {
                collectionTimestamp = arguments.getLong("bundle_data");
            }
            // The filling work is posted to a background thread and then back to the UI thread
            // through BackgroundHelper.executeCodeUi; the field is copied into a final local
            // first, so the UI code uses the request as it was when the task ran.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    final Request request = restRequest;
                    new BackgroundHelper().executeCodeUi(getActivity(), new ThreadHelper() {
                        @Override
                        public void threadCode() {
                            if (request != null) {
                                // Moves the cursor after setting the text, then selects the method
                                // in the spinner; the method is uppercased first because
                                // selectMethodSpinner matches upper-case names only.
                                urlEdit.setText(request.getUrl());
                                Utility.getInstance().updateCursor(urlEdit);
                                selectMethodSpinner(request.getMethod().toUpperCase());

                                // Each list is refilled in place (clear then addAll) so its
                                // adapter keeps showing the same object. An empty list in the
                                // saved request leaves the current contents untouched.
                                if (!request.getHeaderList().isEmpty()) {
                                    headers.clear();
                                    headers.addAll(request.getHeaderList());
                                    headerAdapter.notifyDataSetChanged();
                                }

                                if (!request.getQueryParameters().isEmpty()) {
                                    queryParams.clear();
                                    queryParams.addAll(request.getQueryParameters());
                                    queryAdapter.notifyDataSetChanged();
                                }

                                if (request.getFormBody() != null && !request.getFormBody().getFormDataList().isEmpty()) {
                                    // Form rows replace the seeded row only when the saved form
                                    // has rows of its own.
                                    formData.clear();
                                    for (PostFormData postFormData : request.getFormBody().getFormDataList()) {
                                        // File rows lose their Uri, so a restored form needs its
                                        // files picked again; buildFileParts skips rows without a
                                        // Uri.
                                        if (postFormData != null && "FILE".equalsIgnoreCase(postFormData.getType())) {
                                            postFormData.setUri(null);
                                        }
                                        formData.add(postFormData);
                                    }
                                    formAdapter.notifyDataSetChanged();
                                }

                                // The body type is checked in the order FORM, TEXT, FILE and the
                                // first match wins; if none match, the radio group keeps its
                                // current choice. Only the TEXT branch restores content; a FILE
                                // body brings back the mode but no file.
                                if (request.getFormBody() != null && !TextUtils.isEmpty(request.getFormBody().getBodyType()) && "FORM".equalsIgnoreCase(request.getFormBody().getBodyType())) {
                                    formRadio.setChecked(true);
                                } else if (request.getTextBody() != null && !TextUtils.isEmpty(request.getTextBody().getBodyType()) && "TEXT".equalsIgnoreCase(request.getTextBody().getBodyType())) {
                                    textRadio.setChecked(true);
                                    rawBodyEdit.setText(request.getTextBody().getRawText());
                                } else if (request.getFileBody() != null && !TextUtils.isEmpty(request.getFileBody().getBodyType()) && "FILE".equalsIgnoreCase(request.getFileBody().getBodyType())) {
                                    fileRadio.setChecked(true);
                                }

                                // A stored response is posted again on EventBus so subscribers can
                                // display the last result together with the restored request.
                                if (request.getResponse() != null) {
                                    EventBus.getDefault().post(request.getResponse());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void dispatchByMethod() {
        // Maps the spinner position to a sender. GET, DELETE, HEAD and OPTIONS go out directly,
        // while POST, PUT and PATCH first pass body validation in sendBodyRequest.
        switch ((String) methodNames.get(requestTypeSpinner.getSelectedItemPosition())) {
            case "GET":
                sendGetRequest();
                break;
            case "POST":
                sendBodyRequest("POST");
                break;
            case "PUT":
                sendBodyRequest("PUT");
                break;
            case "DELETE":
                sendDeleteRequest();
                break;
            case "HEAD":
                sendHeadRequest();
                break;
            case "OPTIONS":
                sendOptionsRequest();
                break;
            case "PATCH":
                sendBodyRequest("PATCH");
                break;
        }
    }

    private void addUrlWatcher() {
        // Each call adds another watcher without removing earlier ones, so every send that fails
        // the URL check adds one more, and each of them runs updateUrlPreview on every edit.
        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Logs whether the platform's URLUtil accepts the raw text; the shown result does
                // not affect the preview, which is driven by the call below.
                Log.e("Robin", "afterTextChanged: " + URLUtil.isValidUrl(editable.toString()));
                updateUrlPreview(editable.toString());
            }
        });
    }

    /**
     * Live counterpart of the checks in sendGetOrRequest: it resolves placeholders, then shows the
     * error state and the preview. Text with no {{...}} token returns before any check, so the
     * preview and error state keep whatever the last check set.
     */
    private void updateUrlPreview(final String urlTemp) {
        // A one-element array lets the inner classes replace the string while the reference itself
        // stays final.
        final String[] url = {urlTemp};
        // The pattern takes everything between {{ and the first }, so "{{a}}x{{b}}" yields the two
        // tokens "{{a}}" and "{{b}}", and a name cannot contain a closing brace.
        final Matcher matcher = Pattern.compile("\\{\\{[^}]*\\}\\}").matcher(url[0]);
        final List placeholders = new ArrayList();
        while (matcher.find()) {
            placeholders.add(matcher.group());
        }

        if (placeholders.isEmpty()) {
            return;
        }
        final BackgroundHelper backgroundHelper = new BackgroundHelper();
        // The variable lookup reads the database, so it runs through BackgroundHelper off the UI
        // thread, and the result is handed back with executeCodeUi before touching any view.
        backgroundHelper.executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                List environments = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(Utility.getInstance().readPreference(RestController.getInstance(), "selected_environment", ""));
                for (Iterator iterator = placeholders.iterator(); iterator.hasNext(); ) {
                    // Names are compared without case, but the replacement uses the token as
                    // written. With a variable named "host" set to "myhost", "{{Host}}/users"
                    // becomes "myhost/users". Tokens with no matching variable stay in the text as
                    // they are.
                    String variableAlias = ((String) iterator.next()).replaceAll("\\{\\{", "").replaceAll("\\}\\}", "");
                    Iterator iterator2 = environments.iterator();
                    while (iterator2.hasNext()) {
                        EnvironmentVariable key = (EnvironmentVariable) iterator2.next();
                        if (variableAlias.equalsIgnoreCase(key.getName())) {
                            url[0] = url[0].replace("{{" + variableAlias + "}}", key.getValue());
                        }
                    }
                }
                // Copied into a final local so the UI-thread code can read it.
                final String resolved = url[0];
                backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        // The empty and WEB_URL checks run on the trimmed text, while the preview
                        // below is built from the untrimmed text.
                        if (TextUtils.isEmpty(resolved.trim())) {
                            urlValid = false;
                            urlInputLayout.setErrorEnabled(true);
                            urlInputLayout.setError("Please Enter Url");
                        } else if (!Patterns.WEB_URL.matcher(resolved.trim()).matches()) {
                            // if the URL is invalid, show a error message
                            urlValid = false;
                            urlInputLayout.setErrorEnabled(true);
                            urlInputLayout.setError(RequestFragment.this.getString(R.string.invalid_url));
                        } else {
                            urlValid = true;
                            urlInputLayout.setErrorEnabled(false);
                        }

                        urlPreviewText.setVisibility(View.VISIBLE);
                        String urlPlaceholder = resolved;
                        if (!urlPlaceholder.startsWith("http://") && !urlPlaceholder.startsWith("https://")) {
                            urlPlaceholder = String.format("http://%s", urlPlaceholder);
                        }
                        urlPreviewText.setText(urlPlaceholder);
                    }
                });
            }
        });
    }

    private void sendGetOrRequest() {
        // Same substitution as updateUrlPreview and resolveUrl, but run here on the UI thread,
        // including the database read of the environment variables.
        final String[] url = {urlEdit.getText().toString().trim()};
        final Matcher matcher = Pattern.compile("\\{\\{[^}]*\\}\\}").matcher(url[0]);
        List list = new ArrayList();

        while (matcher.find()) {
            list.add(matcher.group());
        }

        List environments = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(Utility.getInstance().readPreference(RestController.getInstance(), "selected_environment", ""));

        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            String text = ((String) iterator.next()).replaceAll("\\{\\{", "").replaceAll("\\}\\}", "");

            Iterator iterator2 = environments.iterator();

            while (iterator2.hasNext()) {
                EnvironmentVariable key = (EnvironmentVariable) iterator2.next();

                if (text.equalsIgnoreCase(key.getName())) {
                    url[0] = url[0].replace("{{" + text + "}}", key.getValue());
                }
            }
        }

        // The preview shows the URL after substitution and with the scheme added, which is the
        // value the checks below test.
        urlPreviewText.setVisibility(View.VISIBLE);

        if (!url[0].startsWith("http://") && !url[0].startsWith("https://")) {
            url[0] = String.format("http://%s", url[0]);
        }
        urlPreviewText.setText(url[0]);

        // the checks below decide again whether the current url can be sent, and show an error if not
        urlValid = true;
        urlInputLayout.setErrorEnabled(false);

        // if url is blank, show a error message
        if (TextUtils.isEmpty(url[0].trim())) {
            errorFocusView = urlEdit;
            urlValid = false;
            urlInputLayout.setError("Please Enter Url");
            addUrlWatcher();
        }

        // if the URL is invalid, show a error message
        if (!(Patterns.WEB_URL.matcher(url[0].trim())).matches()) {
            errorFocusView = urlEdit;
            urlValid = false;
            urlInputLayout.setErrorEnabled(true);
            urlInputLayout.setError(getString(R.string.invalid_url));
            addUrlWatcher();
        }

        // On failure focus moves to the offending view and nothing is sent; requestStartTime is
        // then left unchanged. On success focus is cleared from the last view that had failed.
        if (!urlValid && errorFocusView != null) {
            errorFocusView.requestFocus();
            return;
        } else if (errorFocusView != null) {
            errorFocusView.clearFocus();
        }

        // Taken right before dispatch, so the elapsed time reported later covers building and
        // enqueueing the call as well as the network round trip.
        requestStartTime = Calendar.getInstance().getTimeInMillis();
        dispatchByMethod();
    }

    private void sendBodyRequest(String method) {
        // Validation depends on the body mode, and a failing mode sends nothing and shows no
        // progress dialog.
        if (formRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonText) {
            // An empty raw body is blocked only when the "empty_body_as_text" entry exists and is
            // false; a missing entry or true lets an empty body go out.
            if (AppConstants.validation.get("empty_body_as_text") != null
                    && !AppConstants.validation.get("empty_body_as_text")
                    && TextUtils.isEmpty(rawBodyEdit.getText().toString().trim())) {
                urlValid = false;
                errorFocusView = rawBodyEdit;
                bodyErrorText.setVisibility(View.VISIBLE);
                addRawBodyWatcher();
            } else {
                dispatchBodyRequest(method);
            }
        } else if (formRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonFile) {
            // The file check reads the displayed path text; the sender itself then checks
            // selectedFileUri before building the part.
            String filePath = filePathText.getText().toString().trim();
            if (TextUtils.isEmpty(filePath)) {
                fileErrorText.setVisibility(View.VISIBLE);
            } else {
                fileErrorText.setVisibility(View.GONE);
                dispatchBodyRequest(method);
            }
        } else if (formRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonForm) {
            // Starts as valid and turns false when any row's helper reports false; rows without a
            // helper do not take part. With rows reporting true, false and true, nothing is sent.
            boolean isValid = true;
            for (PostFormData postFormData : (List<PostFormData>) formData) {
                if (postFormData.getErrorHelper() != null) {
                    if (!postFormData.getErrorHelper().error()) {
                        isValid = postFormData.getErrorHelper().error();
                    }
                }
            }
            if (isValid) {
                dispatchBodyRequest(method);
            }
        }
    }

    private void addRawBodyWatcher() {
        // Shows or hides the body error on every edit; like the URL watcher, a new one is added on
        // each failed send.
        rawBodyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(rawBodyEdit.getText().toString().trim())) {
                    urlValid = false;
                    bodyErrorText.setVisibility(View.VISIBLE);
                } else {
                    urlValid = true;
                    bodyErrorText.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showProgressDialog() {
        // Skips showing when the fragment has no activity or it is finishing, since a dialog
        // cannot be attached there. Otherwise the stored dialog is reused, or created with its
        // message on first use.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            } else {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Request is processing...");
                progressDialog.show();
            }
        }
    }

    private void hideProgressDialog() {
        // Callbacks can arrive after the user has left the screen, so dismissal is skipped when
        // there is no live activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sets the pattern every sender follows: compute base and path from the field (each resolving
     * placeholders again), stop with a toast when the base is empty, set or clear the shared
     * ApiClient headers, pick the variant with or without query parameters, show the progress
     * dialog, and enqueue. Retrofit delivers Android callbacks on the main thread, so they can
     * update views.
     */
    private void sendGetRequest() {
        String baseUrl = getBaseUrl();
        String apiUrl = getApiPath();

        // An empty base means getBaseUrl failed to parse the URL; it has already shown its own
        // toast before this one.
        if (TextUtils.isEmpty(baseUrl)) {
            Utility.getInstance().showToast(getString(R.string.invalid_url), getContext());
            return;
        }

        // The headers are replaced or cleared on every send so that headers from a previous
        // request are not carried into this one.
        if (!headers.isEmpty()) {
            ApiClient.setHeaders(Utility.getInstance().convertToMap(headers));
        } else {
            ApiClient.clearHeaders();
        }

        // The query list, converted to a map, goes to the endpoint variant that takes query
        // parameters; when the list is empty the plain variant is used.
        if (!queryParams.isEmpty()) {
            showProgressDialog();
            ApiClient.getClient(baseUrl).create(Api.class)
                    .getRequestWithQueryParams(apiUrl, Utility.getInstance().convertToMap(queryParams))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            hideProgressDialog();
                            handleResponse(response, "GET");
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            hideProgressDialog();
                            logFailure(t, "GET");
                        }
                    });
        } else {
            showProgressDialog();
            ApiClient.getClient(baseUrl).create(Api.class).getRequest(apiUrl)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            hideProgressDialog();
                            handleResponse(response, "GET");
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            hideProgressDialog();
                            logFailure(t, "GET");
                        }
                    });
        }

        // The analytics event is logged once the call has been enqueued, whatever its later
        // outcome.
        Map event = new HashMap();
        event.put("REQUEST_TYPE", "GET");
        Utility.getInstance().logEvent("HOME", "REQUEST", event);
    }

    /**
     * HEAD responses have no body, so the call is typed Void and the result goes to
     * handleHeadResponse; a failure still goes through logFailure labelled "HEAD".
     */
    private void sendHeadRequest() {
        String baseUrl = getBaseUrl();
        String apiUrl = getApiPath();

        if (TextUtils.isEmpty(baseUrl)) {
            Utility.getInstance().showToast(getString(R.string.invalid_url), getContext());
            return;
        }

        if (!headers.isEmpty()) {
            ApiClient.setHeaders(Utility.getInstance().convertToMap(headers));
        } else {
            ApiClient.clearHeaders();
        }

        if (!queryParams.isEmpty()) {
            showProgressDialog();
            ApiClient.getClient(baseUrl).create(Api.class)
                    .headRequestWithQueryParams(apiUrl, Utility.getInstance().convertToMap(queryParams))
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            hideProgressDialog();
                            handleHeadResponse(response);
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            hideProgressDialog();
                            logFailure(t, "HEAD");
                        }
                    });
        } else {
            showProgressDialog();
            ApiClient.getClient(baseUrl).create(Api.class).headRequest(apiUrl)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            hideProgressDialog();
                            handleHeadResponse(response);
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            hideProgressDialog();
                            logFailure(t, "HEAD");
                        }
                    });
        }

        Map event = new HashMap();
        event.put("REQUEST_TYPE", "HEAD");
        Utility.getInstance().logEvent("HOME", "REQUEST", event);
    }

    /**
     * Same flow as sendGetRequest with the OPTIONS endpoints; responses and failures are labelled
     * "OPTIONS" for the saved request.
     */
    private void sendOptionsRequest() {
        String baseUrl = getBaseUrl();
        String apiUrl = getApiPath();

        if (TextUtils.isEmpty(baseUrl)) {
            Utility.getInstance().showToast(getString(R.string.invalid_url), getContext());
            return;
        }

        if (!headers.isEmpty()) {
            ApiClient.setHeaders(Utility.getInstance().convertToMap(headers));
        } else {
            ApiClient.clearHeaders();
        }

        if (!queryParams.isEmpty()) {
            showProgressDialog();
            ApiClient.getClient(baseUrl).create(Api.class)
                    .optionsRequestWithQueryParams(apiUrl, Utility.getInstance().convertToMap(queryParams))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            hideProgressDialog();
                            handleResponse(response, "OPTIONS");
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            hideProgressDialog();
                            logFailure(t, "OPTIONS");
                        }
                    });
        } else {
            showProgressDialog();
            ApiClient.getClient(baseUrl).create(Api.class).optionsRequest(apiUrl)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            hideProgressDialog();
                            handleResponse(response, "OPTIONS");
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            hideProgressDialog();
                            logFailure(t, "OPTIONS");
                        }
                    });
        }

        Map event = new HashMap();
        event.put("REQUEST_TYPE", "OPTIONS");
        Utility.getInstance().logEvent("HOME", "REQUEST", event);
    }

    /**
     * Same flow as sendGetRequest with the DELETE endpoints; no body is sent, matching the hidden
     * body section for this method.
     */
    private void sendDeleteRequest() {
        String baseUrl = getBaseUrl();
        String apiUrl = getApiPath();

        if (TextUtils.isEmpty(baseUrl)) {
            Utility.getInstance().showToast(getString(R.string.invalid_url), getContext());
            return;
        }

        if (!headers.isEmpty()) {
            ApiClient.setHeaders(Utility.getInstance().convertToMap(headers));
        } else {
            ApiClient.clearHeaders();
        }

        if (!queryParams.isEmpty()) {
            showProgressDialog();
            ApiClient.getClient(baseUrl).create(Api.class)
                    .deleteRequestWithQueryParams(apiUrl, Utility.getInstance().convertToMap(queryParams))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            hideProgressDialog();
                            handleResponse(response, "DELETE");
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            hideProgressDialog();
                            logFailure(t, "DELETE");
                        }
                    });
        } else {
            showProgressDialog();
            ApiClient.getClient(baseUrl).create(Api.class).deleteRequest(apiUrl)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            hideProgressDialog();
                            handleResponse(response, "DELETE");
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            hideProgressDialog();
                            logFailure(t, "DELETE");
                        }
                    });
        }

        Map event = new HashMap();
        event.put("REQUEST_TYPE", "DELETE");
        Utility.getInstance().logEvent("HOME", "REQUEST", event);
    }

    private void dispatchBodyRequest(String method) {
        // Any method other than POST, PUT and PATCH does nothing here.
        switch (method) {
            case "POST":
                sendPostRequest();
                break;
            case "PUT":
                sendPutRequest();
                break;
            case "PATCH":
                sendPatchRequest();
                break;

        }
    }

    /**
     * The body mode chooses the endpoint: a form with files goes as multipart text parts plus file
     * parts, a form without files as url-encoded fields, the file mode as one part named "file",
     * and the text mode as the raw text. Each shape has a variant with and without query
     * parameters.
     */
    private void sendPostRequest() {
        String baseUrl = getBaseUrl();
        String apiUrl = getApiPath();

        if (TextUtils.isEmpty(baseUrl)) {
            Utility.getInstance().showToast(getString(R.string.invalid_url), getContext());
            return;
        }

        if (!headers.isEmpty()) {
            ApiClient.setHeaders(Utility.getInstance().convertToMap(headers));
        } else {
            ApiClient.clearHeaders();
        }

        // The checked body button chooses the branch; if no button is checked, no call is made but
        // the analytics event below is still logged.
        switch (formRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radioButtonForm:
                if (!queryParams.isEmpty()) {
                    // Whether any row carries a file decides between a multipart and a url-encoded
                    // form.
                    if (Utility.getInstance().hasFiles(formData)) {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadMultipleFiles(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                        buildTextParts(formData),
                                        buildFileParts(formData),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "POST");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "POST");
                                    }
                                });
                    } else {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .postRequestWithQueryAndFormParams(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                        Utility.getInstance().getFormParams(formData),
                                        contentHeaders("application/x-www-form-urlencoded"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "POST");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "POST");
                                    }
                                });
                    }
                } else {
                    if (Utility.getInstance().hasFiles(formData)) {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadMultipleFiles(apiUrl, buildTextParts(formData),
                                        buildFileParts(formData),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "POST");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "POST");
                                    }
                                });
                    } else {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .postRequestWithFormParams(apiUrl,
                                        Utility.getInstance().getFormParams(formData),
                                        contentHeaders("application/x-www-form-urlencoded"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "POST");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "POST");
                                    }
                                });
                    }
                }
                break;
            case R.id.radioButtonFile:
                // The file body needs a picked Uri; without one a toast is shown, the exception is
                // logged, and the return skips the analytics event.
                if (selectedFileUri != null) {
                    if (!queryParams.isEmpty()) {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadFileAsBody(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                        createFilePart("file", selectedFileUri),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "POST");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "POST");
                                    }
                                });
                    } else {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadFileAsBody(apiUrl,
                                        createFilePart("file", selectedFileUri),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "POST");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "POST");
                                    }
                                });
                    }
                } else {
                    Utility.getInstance().showToast(getString(R.string.please_select_file), null);
                    Logger.logException(new Exception("postRequest() method Uri is null"));
                    return;
                }
                break;
            case R.id.radioButtonText:
                // The raw text is wrapped with MultipartBody.FORM as its media type, while
                // jsonHeaders supplies "application/json" as the Content-Type header unless the
                // user set one.
                if (!queryParams.isEmpty()) {
                    showProgressDialog();
                    ApiClient.getClient(baseUrl).create(Api.class)
                            .postRequestWithJson(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                    RequestBody.create(MultipartBody.FORM, rawBodyEdit.getText().toString()),
                                    jsonHeaders())
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    hideProgressDialog();
                                    handleResponse(response, "POST");
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    hideProgressDialog();
                                    logFailure(t, "POST");
                                }
                            });
                } else {
                    showProgressDialog();
                    ApiClient.getClient(baseUrl).create(Api.class)
                            .postRequestWithJson(apiUrl, RequestBody.create(MultipartBody.FORM, rawBodyEdit.getText().toString()),
                                    jsonHeaders())
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    hideProgressDialog();
                                    handleResponse(response, "POST");
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    hideProgressDialog();
                                    logFailure(t, "POST");
                                }
                            });
                }
                break;
        }

        // Logged once one of the branches above has enqueued its call.
        Map event = new HashMap();
        event.put("REQUEST_TYPE", "POST");
        Utility.getInstance().logEvent("HOME", "REQUEST", event);
    }

    /**
     * Mirrors sendPostRequest with the PUT endpoints; only the Api methods and the "PUT" label
     * differ.
     */
    private void sendPutRequest() {
        String baseUrl = getBaseUrl();
        String apiUrl = getApiPath();

        if (TextUtils.isEmpty(baseUrl)) {
            Utility.getInstance().showToast(getString(R.string.invalid_url), getContext());
            return;
        }

        if (!headers.isEmpty()) {
            ApiClient.setHeaders(Utility.getInstance().convertToMap(headers));
        } else {
            ApiClient.clearHeaders();
        }

        switch (formRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radioButtonForm:
                if (!queryParams.isEmpty()) {
                    // As for POST, the presence of file rows decides between multipart and
                    // url-encoded.
                    if (Utility.getInstance().hasFiles(formData)) {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadMultipleFilesPut(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                        buildTextParts(formData),
                                        buildFileParts(formData),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PUT");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PUT");
                                    }
                                });
                    } else {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .putRequestWithQueryAndFormParams(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                        Utility.getInstance().getFormParams(formData),
                                        contentHeaders("application/x-www-form-urlencoded"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PUT");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PUT");
                                    }
                                });
                    }
                } else {
                    if (Utility.getInstance().hasFiles(formData)) {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadMultipleFilesPut(apiUrl, buildTextParts(formData),
                                        buildFileParts(formData),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PUT");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PUT");
                                    }
                                });
                    } else {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .putRequestWithFormParams(apiUrl,
                                        Utility.getInstance().getFormParams(formData),
                                        contentHeaders("application/x-www-form-urlencoded"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PUT");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PUT");
                                    }
                                });
                    }
                }
                break;
            case R.id.radioButtonFile:
                // Without a picked Uri the PUT is abandoned with a toast and no analytics event.
                if (selectedFileUri != null) {
                    if (!queryParams.isEmpty()) {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadFileAsBodyPut(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                        createFilePart("file", selectedFileUri),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PUT");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PUT");
                                    }
                                });
                    } else {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadFileAsBodyPut(apiUrl,
                                        createFilePart("file", selectedFileUri),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PUT");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PUT");
                                    }
                                });
                    }
                } else {
                    Utility.getInstance().showToast(getString(R.string.please_select_file), null);
                    Logger.logException(new Exception("putRequest() method Uri is null"));
                    return;
                }
                break;
            case R.id.radioButtonText:
                // The raw text body is built the same way as for POST, with jsonHeaders deciding
                // the Content-Type header.
                if (!queryParams.isEmpty()) {
                    showProgressDialog();
                    ApiClient.getClient(baseUrl).create(Api.class)
                            .putRequestWithJson(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                    RequestBody.create(MultipartBody.FORM, rawBodyEdit.getText().toString()),
                                    jsonHeaders())
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    hideProgressDialog();
                                    handleResponse(response, "PUT");
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    hideProgressDialog();
                                    logFailure(t, "PUT");
                                }
                            });
                } else {
                    showProgressDialog();
                    ApiClient.getClient(baseUrl).create(Api.class)
                            .putRequestWithJson(apiUrl, RequestBody.create(MultipartBody.FORM, rawBodyEdit.getText().toString()),
                                    jsonHeaders())
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    hideProgressDialog();
                                    handleResponse(response, "PUT");
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    hideProgressDialog();
                                    logFailure(t, "PUT");
                                }
                            });
                }
                break;
        }

        Map event = new HashMap();
        event.put("REQUEST_TYPE", "PUT");
        Utility.getInstance().logEvent("HOME", "REQUEST", event);
    }

    /**
     * Mirrors sendPostRequest with the PATCH endpoints; only the Api methods and the "PATCH" label
     * differ.
     */
    private void sendPatchRequest() {
        String baseUrl = getBaseUrl();
        String apiUrl = getApiPath();

        if (TextUtils.isEmpty(baseUrl)) {
            Utility.getInstance().showToast(getString(R.string.invalid_url), getContext());
            return;
        }

        if (!headers.isEmpty()) {
            ApiClient.setHeaders(Utility.getInstance().convertToMap(headers));
        } else {
            ApiClient.clearHeaders();
        }

        switch (formRadioGroup.getCheckedRadioButtonId()) {
            case R.id.radioButtonForm:
                if (!queryParams.isEmpty()) {
                    // As for POST, the presence of file rows decides between multipart and
                    // url-encoded.
                    if (Utility.getInstance().hasFiles(formData)) {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadMultipleFilesPatch(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                        buildTextParts(formData),
                                        buildFileParts(formData),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PATCH");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PATCH");
                                    }
                                });
                    } else {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .patchRequestWithQueryAndFormParams(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                        Utility.getInstance().getFormParams(formData),
                                        contentHeaders("application/x-www-form-urlencoded"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PATCH");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PATCH");
                                    }
                                });
                    }
                } else {
                    if (Utility.getInstance().hasFiles(formData)) {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadMultipleFilesPatch(apiUrl, buildTextParts(formData),
                                        buildFileParts(formData),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PATCH");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PATCH");
                                    }
                                });
                    } else {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .patchRequestWithFormParams(apiUrl,
                                        Utility.getInstance().getFormParams(formData),
                                        contentHeaders("application/x-www-form-urlencoded"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PATCH");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PATCH");
                                    }
                                });
                    }
                }
                break;
            case R.id.radioButtonFile:
                // Without a picked Uri the PATCH is abandoned with a toast and no analytics event.
                if (selectedFileUri != null) {
                    if (!queryParams.isEmpty()) {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadFileAsBodyPatch(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                        createFilePart("file", selectedFileUri),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PATCH");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PATCH");
                                    }
                                });
                    } else {
                        showProgressDialog();
                        ApiClient.getClient(baseUrl).create(Api.class)
                                .uploadFileAsBodyPatch(apiUrl,
                                        createFilePart("file", selectedFileUri),
                                        contentHeaders("multipart/form-data"))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        hideProgressDialog();
                                        handleResponse(response, "PATCH");
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        hideProgressDialog();
                                        logFailure(t, "PATCH");
                                    }
                                });
                    }
                } else {
                    Utility.getInstance().showToast(getString(R.string.please_select_file), null);
                    Logger.logException(new Exception("patchRequest() method Uri is null"));
                    return;
                }
                break;
            case R.id.radioButtonText:
                // The raw text body is built the same way as for POST, with jsonHeaders deciding
                // the Content-Type header.
                if (!queryParams.isEmpty()) {
                    showProgressDialog();
                    ApiClient.getClient(baseUrl).create(Api.class)
                            .patchRequestWithJson(apiUrl, Utility.getInstance().convertToMap(queryParams),
                                    RequestBody.create(MultipartBody.FORM, rawBodyEdit.getText().toString()),
                                    jsonHeaders())
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    hideProgressDialog();
                                    handleResponse(response, "PATCH");
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    hideProgressDialog();
                                    logFailure(t, "PATCH");
                                }
                            });
                } else {
                    showProgressDialog();
                    ApiClient.getClient(baseUrl).create(Api.class)
                            .patchRequestWithJson(apiUrl, RequestBody.create(MultipartBody.FORM, rawBodyEdit.getText().toString()),
                                    jsonHeaders())
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    hideProgressDialog();
                                    handleResponse(response, "PATCH");
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    hideProgressDialog();
                                    logFailure(t, "PATCH");
                                }
                            });
                }
                break;
        }

        Map event = new HashMap();
        event.put("REQUEST_TYPE", "PATCH");
        Utility.getInstance().logEvent("HOME", "REQUEST", event);
    }

    private void selectMethodSpinner(final String method) {
        // Positions 0 to 6 are hard-coded to match methodNames. The body section is set here as
        // well as through the spinner listener, so it is right even before the listener runs; an
        // unknown method changes nothing. When called on the UI thread, runOnUiThread runs the
        // block at once.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (method) {
                        case "POST":
                            requestTypeSpinner.setSelection(1);
                            bodyWrapper.setVisibility(View.VISIBLE);
                            break;
                        case "PUT":
                            requestTypeSpinner.setSelection(2);
                            bodyWrapper.setVisibility(View.VISIBLE);
                            break;
                        case "DELETE":
                            requestTypeSpinner.setSelection(3);
                            bodyWrapper.setVisibility(View.GONE);
                            break;
                        case "HEAD":
                            requestTypeSpinner.setSelection(4);
                            bodyWrapper.setVisibility(View.GONE);
                            break;
                        case "OPTIONS":
                            requestTypeSpinner.setSelection(5);
                            bodyWrapper.setVisibility(View.GONE);
                            break;
                        case "PATCH":
                            requestTypeSpinner.setSelection(6);
                            bodyWrapper.setVisibility(View.VISIBLE);
                            break;
                        case "GET":
                            requestTypeSpinner.setSelection(0);
                            bodyWrapper.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Turns a Retrofit response into the app's response model, posts it on EventBus, switches the
     * parent to its second tab, and saves the request and response in the background. Any
     * exception, for example while reading the body, is logged and stops the rest, so nothing is
     * posted when the failure comes before the post.
     */
    private void handleResponse(Response<ResponseBody> response, String method) {
        try {
            Log.e("RequestFragment", "printLog: START");
            final com.app.restclient.models.Response responseObject = new com.app.restclient.models.Response();
            responseObject.setResponseCode(String.valueOf(response.code()));
            // Elapsed time since requestStartTime, which sendGetOrRequest set just before
            // dispatch.
            long timeToResponse = Calendar.getInstance().getTimeInMillis() - requestStartTime;

            // Formatting examples: 850 gives "850 ms"; 2340 gives "2 s, 340 ms"; 3000 gives "3 s",
            // because a zero remainder is left out.
            if (timeToResponse < 1000L) {
                responseObject.setResponseTime(String.format("%s ms", timeToResponse));
            } else {
                // The whole seconds and the remainder both come from the elapsed value measured
                // above, which depends on requestStartTime having been set just before the call.
                long ms = timeToResponse % 1000L;
                if (ms != 0) {
                    responseObject.setResponseTime(String.format("%s s, %s ms",
                            TimeUnit.MILLISECONDS.toSeconds(timeToResponse),
                            ms));
                } else {
                    responseObject.setResponseTime(String.format("%s s",
                            TimeUnit.MILLISECONDS.toSeconds(timeToResponse)));
                }
            }

            // See toHeaderList for how repeated header names are reduced.
            responseObject.setHeaderList(toHeaderList(response.headers()));

            // Body
            String responseBody = "NO BODY";
            ResponseBody responseBodyObject;
            if (response.body() != null) {
                responseBodyObject = response.body();
                responseBody = responseBodyObject.string();
            } else if (response.errorBody() != null) {
                responseBodyObject = response.errorBody();
                responseBody = responseBodyObject.string();
            }

            responseObject.setResponseBody(responseBody);
            // The content type is taken only from a success body, so error responses are stored as
            // "NO CONTENT TYPE".
            String contentType = "NO CONTENT TYPE";
            if (response.body() != null) {
                if (response.body().contentType() != null) {
                    contentType = response.body().contentType().toString();
                }
            }
            responseObject.setContentType(contentType);

            // Send Response to Response Page
            EventBus.getDefault().post(responseObject);
            // Tab index 1 of the parent is selected after posting; under any other parent only a
            // log line is written.
            if (getParentFragment() != null && getParentFragment() instanceof RequestResponseFragment) {
                ((RequestResponseFragment) getParentFragment()).getTabLayout().getTabAt(1).select();
            } else {
                Log.e("Robin", "printLog: something goes wrong..." + getParentFragment() + "   ");
            }


            Log.e("RequestFragment", "printLog: END");
            // Runs on a background thread and reads the spinner, the radio group and the raw-body
            // text there, so the saved body follows what the form shows at save time, not at send
            // time.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Saved with the method passed in, and with the URL resolved again from
                    // the field at save time.
                    restRequest = new Request();
                    restRequest.setUrl(resolveUrl());
                    restRequest.setMethod(method);
                    restRequest.setTimestamp(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                    // The fragment's own header and query lists are passed in, the same objects
                    // the adapters show.
                    restRequest.setHeaderList(headers);
                    restRequest.setQueryParameters(queryParams);

                    //Response Model
                    restRequest.setResponse(responseObject);

                    // A body is attached only for POST, PUT and PATCH, in the same three shapes
                    // that readArguments knows how to restore.
                    String requestType = (String) methodNames.get(requestTypeSpinner.getSelectedItemPosition());
                    switch (requestType) {
                        case "POST":
                        case "PUT":
                        case "PATCH":
                            switch (formRadioGroup.getCheckedRadioButtonId()) {
                                case R.id.radioButtonForm:
                                    FormBody formBody = new FormBody();
                                    formBody.setBodyType("FORM");
                                    formBody.setFormDataList(formData);
                                    restRequest.setFormBody(formBody);
                                    break;
                                case R.id.radioButtonFile:
                                    // The file body records only its type, not the Uri, matching
                                    // readArguments, which restores just the mode.
                                    FileBody fileBody = new FileBody();
                                    fileBody.setBodyType("FILE");
                                    restRequest.setFileBody(fileBody);
                                    break;
                                case R.id.radioButtonText:
                                    TextBody textBody = new TextBody();
                                    textBody.setBodyType("TEXT");
                                    textBody.setRawText(rawBodyEdit.getText().toString());
                                    restRequest.setTextBody(textBody);
                                    break;
                            }
                    }

                    // Large bodies are not stored: the size in whole KB is bytes / 1024, so
                    // 102,400 bytes give 100 and are cleared, while 102,399 bytes give 99 and are
                    // kept. When toggleApiResponse is off, the body is cleared whatever its size.
                    if (restRequest.getResponse() != null && !TextUtils.isEmpty(restRequest.getResponse().getResponseBody())) {
                        int kb = restRequest.getResponse().getResponseBody().getBytes().length / 1024;
                        if (100 <= kb) restRequest.getResponse().setResponseBody("");
                    }
                    if (!AppConstants.toggleApiResponse)
                        restRequest.getResponse().setResponseBody("");

                    AppDatabase.getInstance(getContext()).restClientDao().insertRequest(restRequest);

                    // Reads the parent's current page index, copies the name and any non-zero
                    // collection timestamp from the item at that index onto the new request, and
                    // then puts the request in that slot of both the RestController list and the
                    // parent adapter's list. The parent must be a RequestResponseFragment for the
                    // casts to work.
                    int index = ((RequestResponseFragment) getParentFragment()).getAdapter().getCurrentPosition();
                    if (RestController.getInstance().getItems().get(index) instanceof Tab) {
                        restRequest.setRequestName(((Tab) RestController.getInstance().getItems().get(index)).getRequestName());
                    } else if (RestController.getInstance().getItems().get(index) instanceof Request) {
                        if (((Request) RestController.getInstance().getItems().get(index)).getCollectionTimestamp() != 0L)
                            restRequest.setCollectionTimestamp(((Request) RestController.getInstance().getItems().get(index)).getCollectionTimestamp());
                        restRequest.setRequestName(((Request) RestController.getInstance().getItems().get(index)).getRequestName());
                    }

                    RestController.getInstance().getItems().set(index, restRequest);
                    ((RequestResponseFragment) getParentFragment()).getAdapter().getItems().set(index, restRequest);
                }
            });
        } catch (Exception e) {
            Logger.logException(new Exception("Exception in printLog() Method", e));
        }
    }

    /**
     * Handles HEAD results: there is no body, so a fixed text is stored and no content type is
     * set. The elapsed time is always in milliseconds, so 2340 becomes "2340 ms". The tab switch
     * happens before the post here, and the saved request has no body type, no size check and no
     * tab update.
     */
    private void handleHeadResponse(Response<Void> response) {
        try {
            final com.app.restclient.models.Response responseObject = new com.app.restclient.models.Response();
            responseObject.setResponseCode(String.valueOf(response.code()));

            long timeToResponse = Calendar.getInstance().getTimeInMillis() - requestStartTime;
            responseObject.setResponseTime(String.format("%s ms", timeToResponse));

            responseObject.setHeaderList(toHeaderList(response.headers()));

            // Body
            String responseBody = "METHOD HEAD MUST NOT HAVE A REQUEST BODY";
            responseObject.setResponseBody(responseBody);

            // Send Response to Response Page
            if (getParentFragment() != null && getParentFragment() instanceof RequestResponseFragment) {
                ((RequestResponseFragment) getParentFragment()).getTabLayout().getTabAt(1).select();
            } else {
                Log.e("Robin", "printLog: something goes wrong..." + getParentFragment() + "   ");
            }

            EventBus.getDefault().post(responseObject);

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    restRequest = new Request();
                    restRequest.setUrl(resolveUrl());
                    restRequest.setMethod("HEAD");
                    restRequest.setTimestamp(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                    restRequest.setHeaderList(headers);
                    restRequest.setQueryParameters(queryParams);

                    //Response Model
                    restRequest.setResponse(responseObject);

                    AppDatabase.getInstance(getContext()).restClientDao().insertRequest(restRequest);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a failed call as a response with a made-up code: 2000 for a timeout and 1000 for an
     * unknown host, each with a toast, and 0 with no toast for any other error. The model is not
     * posted on EventBus and no tab is selected; it is only saved.
     */
    private void logFailure(Throwable throwable, String method) {
        try {
            Log.e("Robin", "printLog: " + throwable.getMessage());
            int errorCode = 0;
            if (throwable instanceof SocketTimeoutException) {
                Utility.getInstance().showToast(getString(R.string.timeout_error), getContext());
                errorCode = 2000;
            } else if (throwable instanceof UnknownHostException) {
                Utility.getInstance().showToast(getString(R.string.host_error), getContext());
                errorCode = 1000;
            }
            Log.e("RequestFragment", "printLog: START");
            final com.app.restclient.models.Response responseObject = new com.app.restclient.models.Response();
            // The same elapsed-time formatting as in handleResponse: 850 gives "850 ms" and 2340
            // gives "2 s, 340 ms".
            long timeToResponse = Calendar.getInstance().getTimeInMillis() - requestStartTime;
            if (timeToResponse < 1000L) responseObject.setResponseTime(String.format("%s ms", timeToResponse));
            else {
                long ms = timeToResponse % 1000L;
                if (ms != 0) {
                    responseObject.setResponseTime(String.format("%s s, %s ms",
                            TimeUnit.MILLISECONDS.toSeconds(timeToResponse),
                            ms));
                } else {
                    responseObject.setResponseTime(String.format("%s s",
                            TimeUnit.MILLISECONDS.toSeconds(timeToResponse)));
                }
            }
            responseObject.setResponseCode(String.valueOf(errorCode));
            // A failure has no headers, body or content type, so fixed placeholders are stored in
            // their place.
            responseObject.setHeaderList(new ArrayList<Header>());
            responseObject.setResponseBody("NO BODY");
            responseObject.setContentType("NO CONTENT TYPE");

            Log.e("RequestFragment", "printLog: END");
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Built the same way as in handleResponse, but without the update of the
                    // parent's tab lists.
                    restRequest = new Request();
                    restRequest.setUrl(resolveUrl());
                    restRequest.setMethod(method);
                    restRequest.setTimestamp(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                    restRequest.setHeaderList(headers);
                    restRequest.setQueryParameters(queryParams);
                    //Response Model
                    restRequest.setResponse(responseObject);

                    // The body shape is chosen from the form as it stands at save time, as in
                    // handleResponse.
                    String requestType = (String) methodNames.get(requestTypeSpinner.getSelectedItemPosition());
                    switch (requestType) {
                        case "POST":
                        case "PUT":
                        case "PATCH":
                            switch (formRadioGroup.getCheckedRadioButtonId()) {
                                case R.id.radioButtonForm:
                                    FormBody formBody = new FormBody();
                                    formBody.setBodyType("FORM");
                                    formBody.setFormDataList(formData);
                                    restRequest.setFormBody(formBody);
                                    break;
                                case R.id.radioButtonFile:
                                    FileBody fileBody = new FileBody();
                                    fileBody.setBodyType("FILE");
                                    restRequest.setFileBody(fileBody);
                                    break;
                                case R.id.radioButtonText:
                                    TextBody textBody = new TextBody();
                                    textBody.setBodyType("TEXT");
                                    textBody.setRawText(rawBodyEdit.getText().toString());
                                    restRequest.setTextBody(textBody);
                                    break;
                            }
                    }

                    // The body here is "NO BODY", far below the 100 KB limit, so only a disabled
                    // toggleApiResponse clears it.
                    if (restRequest.getResponse() != null && !TextUtils.isEmpty(restRequest.getResponse().getResponseBody())) {
                        int kb = restRequest.getResponse().getResponseBody().getBytes().length / 1024;
                        if (100 <= kb) restRequest.getResponse().setResponseBody("");
                    }
                    if (!AppConstants.toggleApiResponse)
                        restRequest.getResponse().setResponseBody("");

                    AppDatabase.getInstance(getContext()).restClientDao().insertRequest(restRequest);
                }
            });
        } catch (Exception e) {
            Logger.logException(new Exception("Exception in printLog(Throwable throwable) method", e));
        }
    }

    private void resetForm() {
        // Runs on the UI thread because a RESET event may come from any poster and everything here
        // touches views and adapters.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing restRequest means getRestRequest returns null until the next response
                // or failure saves a new one.
                restRequest = null;

                urlEdit.getText().clear();

                // Lists are cleared in place and their adapters notified, so the adapters keep
                // pointing at the same lists.
                headers.clear();
                headerAdapter.notifyDataSetChanged();

                queryParams.clear();
                queryAdapter.notifyDataSetChanged();

                rawBodyEdit.getText().clear();
                bodyErrorText.setVisibility(View.GONE);

                // The form goes back to one empty TEXT row, as when it was first created.
                formData.clear();
                PostFormData postFormData = new PostFormData();
                postFormData.setType("TEXT");
                formData.add(postFormData);
                formAdapter.notifyDataSetChanged();

                // Both the form-row callback and the body file are forgotten, so a pick that is
                // still open has nothing to write to.
                fileHelper = null;
                selectedFileUri = null;
                filePathText.setText("");
                fileErrorText.setVisibility(View.GONE);

                // Text body and position 0 (GET) are the defaults; the spinner listener then hides
                // the body section.
                textRadio.setChecked(true);

                requestTypeSpinner.setSelection(0);

                // The current page's item in both the RestController list and the parent adapter's
                // list becomes a new Tab named "DUMMY", and the adapter is redrawn. The parent
                // must be a RequestResponseFragment.
                int index = ((RequestResponseFragment) getParentFragment()).getAdapter().getCurrentPosition();
                Tab tab = new Tab("DUMMY");
                RestController.getInstance().getItems().set(index, tab);
                ((RequestResponseFragment) getParentFragment()).getAdapter().getItems().set(index, tab);
                ((RequestResponseFragment) getParentFragment()).getAdapter().notifyDataSetChanged();
            }
        });
    }

    private List toHeaderList(Headers responseHeaders) {
        List list = new ArrayList();
        // names() gives each header name once, and get(name) returns the last value for that name,
        // so a header sent several times is stored with only its last value.
        for (String name : responseHeaders.names()) {
            Header header = new Header(name, responseHeaders.get(name));
            list.add(header);
            System.out.println("getResponseHeaders " + header.toString());
        }
        return list;
    }

    private List buildFileParts(List<PostFormData> list) {
        List parts = new ArrayList<>();
        // Only FILE rows that have a picked Uri become parts, each named by the row key; rows
        // restored from storage have no Uri and are left out.
        for (PostFormData data : list) {
            if (data.getType().equalsIgnoreCase("FILE") && data.getUri() != null) {
                parts.add(createFilePart(data.getKey(), data.getUri()));
            }
        }
        return parts;
    }

    private MultipartBody.Part createFilePart(String key, Uri fileUri) {
        // The file name in the part comes from the File that FileUtils resolves from the Uri.
        File file = FileUtils.getFile(getContext(), fileUri);
        // A file Uri has no type in the content resolver; the part is then sent without one.
        String type = getContext().getContentResolver().getType(fileUri);
        RequestBody requestFile = RequestBody.create(type == null ? null : MediaType.parse(type), file);
        return MultipartBody.Part.createFormData(key, file.getName(), requestFile);
    }

    private Map buildTextParts(List<PostFormData> list) {
        // Only TEXT rows are included, keyed by row key in a HashMap, so rows that share a key
        // keep only the value of the last one. For two rows "a"=1 and "a"=2, only 2 is sent.
        Map partsMap = new HashMap();
        for (PostFormData data : list) {
            if (data.getType().equalsIgnoreCase("TEXT")) {
                partsMap.put(data.getKey(), RequestBody.create(MultipartBody.FORM, data.getValue()));
            }
        }
        return partsMap;
    }

    private String getApiPath() {
        String api = "";
        try {
            String fullUrl = resolveUrl();
            // Same scheme rule as getBaseUrl, so the base and the path split the same string.
            if (!fullUrl.startsWith("http://") && !fullUrl.startsWith("https://")) {
                fullUrl = String.format("http://%s", fullUrl);
            }

            URL url = new URL(fullUrl);
            String baseUrl = String.format("%s://%s/", url.getProtocol(), url.getHost());
            api = String.format("%s", fullUrl.replace(baseUrl, ""));
        } catch (MalformedURLException e) {
            // On a parse failure the path stays empty and a toast is shown; getBaseUrl fails on
            // the same input, so the senders stop there.
            Logger.logException(new Exception("Exception in getApi() Method", e));
            Utility.getInstance().showToast(getString(R.string.invalid_url), RestController.getInstance());
        }
        return api;
    }

    private String getBaseUrl() {
        String baseUrl = "";
        try {
            String url = resolveUrl();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = String.format("http://%s", url);
            }

            URL formattedUrl = new URL(url);
            baseUrl = String.format("%s://%s/", formattedUrl.getProtocol(), formattedUrl.getHost());
            url = String.format("%s", url.replace(baseUrl, ""));
        } catch (MalformedURLException e) {
            Logger.logException(new Exception("Exception in getBaseUrl() Method", e));
            Toast.makeText(getContext(), getString(R.string.invalid_url), Toast.LENGTH_SHORT).show();
        }
        return baseUrl;
    }

    private Map contentHeaders(String contentType) {
        // When the user set a Content-Type header, it is moved out of the shared ApiClient header
        // map into this per-call map, so it goes out once and takes the place of the default.
        // Otherwise the default is added, except for multipart, which gets no header.
        // ApiClient.setHeaders must run before this in each send, or a previous request's value
        // would be read.
        Map hash = new HashMap();
        if (!ApiClient.getHeaders().containsKey("Content-Type")) {
            if (!"multipart/form-data".equalsIgnoreCase(contentType)) {
                hash.put("Content-Type", contentType);
            }
        } else {
            hash.put("Content-Type", ApiClient.getHeaders().get("Content-Type"));
            ApiClient.getHeaders().remove("Content-Type");
        }
        return hash;
    }

    private Map jsonHeaders() {
        // Same rule as contentHeaders with "application/json" as the default: the user's
        // Content-Type wins and is removed from the shared map so it is not sent twice.
        Map hash = new HashMap();
        if (!ApiClient.getHeaders().containsKey("Content-Type")) {
            hash.put("Content-Type", "application/json");
        } else {
            hash.put("Content-Type", ApiClient.getHeaders().get("Content-Type"));
            ApiClient.getHeaders().remove("Content-Type");
        }
        return hash;
    }

    private String resolveUrl() {
        // Substitutes environment values for {{name}} tokens without adding a scheme. It reads the
        // database on the calling thread, which is the UI thread when called from getBaseUrl and
        // getApiPath and a background thread in the save tasks.
        final String[] url = {urlEdit.getText().toString().trim()};
        final Matcher matcher = Pattern.compile("\\{\\{[^}]*\\}\\}").matcher(url[0]);
        List list = new ArrayList();

        while (matcher.find()) {
            list.add(matcher.group());
        }

        List environments = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(Utility.getInstance().readPreference(RestController.getInstance(), "selected_environment", ""));

        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            String req = ((String) iterator.next()).replaceAll("\\{\\{", "").replaceAll("\\}\\}", "");

            Iterator iterator2 = environments.iterator();

            while (iterator2.hasNext()) {
                EnvironmentVariable key = (EnvironmentVariable) iterator2.next();
                if (req.equalsIgnoreCase(key.getName())) {
                    url[0] = url[0].replace("{{" + req + "}}", key.getValue());
                }
            }
        }
        return url[0];
    }

    private void applyEventToEntries(Event event, KeyValuePairAdapter headerAdapter) {
        // Used for both the header and query lists. When the event carries the old entry, every
        // row whose key matches it without case takes the new values. When it does not, and the
        // new key is one of the three Authorization forms, any existing Authorization-form row is
        // overwritten, so switching from Basic to Bearer replaces the row rather than adding one.
        // In all other cases the entry is appended.
        boolean added = false;
        for (Header header : (List<Header>) headerAdapter.getItems()) {
            if (event.getOldHeader() != null && header.getKey().equalsIgnoreCase(event.getOldHeader().getKey())) {
                header.setKey(event.getHeader().getKey());
                header.setValue(event.getHeader().getValue());
                header.setToken(event.getHeader().getToken());
                header.setUserName(event.getHeader().getUserName());
                header.setPassword(event.getHeader().getPassword());
                added = true;
            } else if (event.getOldHeader() == null && (header.getKey().equalsIgnoreCase("Authorization") || header.getKey().equalsIgnoreCase("Authorization (Basic)") || header.getKey().equalsIgnoreCase("Authorization (Bearer)")) && (event.getHeader().getKey().equalsIgnoreCase("Authorization") || event.getHeader().getKey().equalsIgnoreCase("Authorization (Basic)") || event.getHeader().getKey().equalsIgnoreCase("Authorization (Bearer)"))) {
                header.setKey(event.getHeader().getKey());
                header.setValue(event.getHeader().getValue());
                header.setToken(event.getHeader().getToken());
                header.setUserName(event.getHeader().getUserName());
                header.setPassword(event.getHeader().getPassword());

                added = true;
            }
        }
        if (!added) headerAdapter.addHeader(event.getHeader());
        headerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both permission requests in this class use FILE_REQUEST_CODE, so either result lands in
        // this case.
        switch (requestCode) {
            case FILE_REQUEST_CODE:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means header edits and RESET events are
        // received only while the fragment is started; events posted while it is stopped are not
        // delivered here.
        EventBus.getDefault().register(this);
        // Installs this fragment as RestController's current helper; onStop removes it again.
        RestController.getInstance().setRestHelper(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        RestController.getInstance().setRestHelper(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Only events with a header are applied, and the code picks the list: "header" for
        // headers, "request" for query parameters.
        if (event != null && event.getHeader() != null) {
            if ("header".equalsIgnoreCase(event.getCode())) {
                applyEventToEntries(event, headerAdapter);
            } else if ("request".equalsIgnoreCase(event.getCode())) {
                applyEventToEntries(event, queryAdapter);
            }
        }

        // Checked separately from the header case, so a RESET event needs no header.
        if (event != null && "RESET".equalsIgnoreCase(event.getCode())) {
            Log.e("Robin", "onMessageEvent: RESET");
            resetForm();
        }
    }

    @Override
    public long getCollectionTimestamp() {
        return collectionTimestamp;
    }

    @Override
    public Request getRestRequest() {
        return restRequest;
    }

    public void startFilePicker(FileHelper fileHelper) {
        // The helper must be stored before launching the picker, because onActivityResult passes
        // the picked Uri to it.
        this.fileHelper = fileHelper;
        //Launch File Picker
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select File");
        startActivityForResult(intent, FORM_FILE_REQUEST_CODE);
    }

    public void requestFileForRow(int pos, final FormDataAdapter.FormDataViewHolder holder) {
        // pos is the row index at the time of the tap; when the pick returns, the Uri is written
        // to whatever row holds that index, and the holder's views are updated directly. Without
        // read permission only the permission request is made.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, FILE_REQUEST_CODE);
        } else {
            Log.e("Robin", "requestPermission: " + 3);
            startFilePicker(new FileHelper() {
                @Override
                public void filePath(String filePath) {
                    ((PostFormData) formData.get(pos)).setPath(filePath);
                }

                @Override
                public void filePath(Uri filePathUri) {
                    ((PostFormData) formData.get(pos)).setUri(filePathUri);
                    holder.fileErrorText.setVisibility(View.GONE);
                    holder.filePathText.setText(filePathUri.getPath());
                }
            });
        }
    }
}
