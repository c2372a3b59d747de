/*
 * Shows a dialog that collects one key/value entry, tagged with a type taken from its arguments,
 * and can also build Basic, Bearer and Hawk authorization values. onCreateView inflates the
 * layout, and bindViews fills the key spinner from AppConstants.headerMap and wires the listeners.
 * populateFromArguments then reads the arguments to set headerType and, when editing, prefills the
 * fields from an existing Header. Picking a key decides which form is visible, and Apply calls the
 * submit method for whichever auth layout is showing, or the key/value one otherwise. Each submit
 * checks its fields, posts an Event holding the new Header and the old one on the default
 * EventBus, and dismisses the dialog. The isValid and focusView fields are shared by all the
 * submit methods and by the text watchers they add after a failed check.
 */
package app.request;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import app.adapters.HeaderAdapter;

import com.app.restclient.R;
import com.app.restclient.models.Event;
import com.app.restclient.models.Header;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class HeaderDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText headerKeyInput;
    private EditText headerValueInput;
    private EditText userNameInput;
    private EditText passwordInput;
    private EditText tokenInput;
    private EditText hawkIdInput;
    private EditText hawkKeyInput;

    private TextInputLayout keyWrapper;
    private TextInputLayout valueWrapper;
    private TextInputLayout userNameWrapper;
    private TextInputLayout passwordWrapper;
    private TextInputLayout hawkIdWrapper;
    private TextInputLayout hawkKeyWrapper;

    private TextInputLayout tokenWrapper;
    private LinearLayout bearerLayout;
    private LinearLayout basicAuthLayout;
    private LinearLayout hawkLayout;
    /**
     * keySpinner lists the headerMap keys, and valueSpinner lists the preset values of whichever
     * key is chosen.
     */
    private Spinner keySpinner;
    private AppCompatSpinner valueSpinner;

    /**
     * The header being edited, read from the bundle_extra argument. It stays null when adding and
     * is passed unchanged as the Event's old header.
     */
    private Header oldHeader;


    private boolean isHeaderMode;

    /**
     * Set from the bundle_key argument and stays null when that argument is missing or matches no
     * known value. On submit it becomes both the Event code and the Header type, and it decides
     * which empty-value flags apply in submitHeader.
     */
    private String headerType;

    private Button applyButton;
    /**
     * Holds the headerMap keys in key-set order and is the same list the key adapter shows, so a
     * spinner position indexes straight into it.
     */
    private List keyList = new ArrayList();
    /**
     * Inflated in onCreateView; bindViews finds every view through it.
     */
    private View rootView;
    private HeaderAdapter keyAdapter;
    private HeaderAdapter valueAdapter;
    /**
     * The edited header's value, kept so it can be restored in the value field. A value pick other
     * than "Custom Value" empties it, so the restore in the value listeners runs only while it
     * still holds the saved value.
     */
    private String selectedValue;

    /**
     * An empty string counts the same as null for TextUtils.isEmpty, so after this call the
     * restore blocks in the value listeners are skipped.
     */
    private void clearSelectedValue() {
        selectedValue = "";
    }

    /**
     * Must run after bindViews, because it reads keyList and the spinners. The bundle_key values
     * are compared ignoring case. Every branch except "header" hides both spinners, while "header"
     * leaves them showing so the preset key picker can be used.
     */
    private void populateFromArguments() {
        Bundle args = getArguments();
        if(args != null && args.containsKey("bundle_key")) {
            if("env_variable".equalsIgnoreCase(args.getString("bundle_key"))) {
                keySpinner.setVisibility(View.GONE);
                valueSpinner.setVisibility(View.GONE);
                isHeaderMode = false;
                headerType = "env_variable";
                Utility.getInstance().logEvent("HEADER_DIALOG", "ADD_ENV_OPEN", new HashMap<>());
            } else if ("add_header".equalsIgnoreCase(args.getString("bundle_key"))) {
                keySpinner.setVisibility(View.GONE);
                valueSpinner.setVisibility(View.GONE);
                isHeaderMode = false;
                headerType = "add_header";
                Utility.getInstance().logEvent("HEADER_DIALOG", "ADD_HEADER_OPEN", new HashMap<>());
            } else if ("request".equalsIgnoreCase(args.getString("bundle_key"))) {
                keySpinner.setVisibility(View.GONE);
                valueSpinner.setVisibility(View.GONE);
                isHeaderMode = false;
                headerType = "request";
                Utility.getInstance().logEvent("HEADER_DIALOG", "HEADER_QUERY_OPEN", new HashMap<>());
            } else if ("header".equalsIgnoreCase(args.getString("bundle_key"))) {
                isHeaderMode = true;
                headerType = "header";
                Utility.getInstance().logEvent("HEADER_DIALOG", "HEADER_DIALOG_OPEN", new HashMap<>());
            } else if ("notification".equalsIgnoreCase(args.getString("bundle_key"))) {
                keySpinner.setVisibility(View.GONE);
                valueSpinner.setVisibility(View.GONE);
                isHeaderMode = false;
                headerType = "notification";
                Utility.getInstance().logEvent("HEADER_DIALOG", "HEADER_NOTIFICATION_OPEN", new HashMap<>());
            } else if ("data".equalsIgnoreCase(args.getString("bundle_key"))) {
                keySpinner.setVisibility(View.GONE);
                valueSpinner.setVisibility(View.GONE);
                isHeaderMode = false;
                headerType = "data";
                Utility.getInstance().logEvent("HEADER_DIALOG", "HEADER_DATA_OPEN", new HashMap<>());
            }

            // When editing, the old Header's own type then sets up the pickers again. "HEADER"
            // keeps them, and REQUEST, NOTIFICATION, DATA and ENVIRONMENT hide them. headerType
            // itself is not changed by this type.
            if(args.containsKey("bundle_extra")) {
                oldHeader = args.getParcelable("bundle_extra");
                if("HEADER".equalsIgnoreCase(oldHeader.getType())) {
                    isHeaderMode = true;
                    // Scans the keys ignoring case. On a match it selects that key and copies its
                    // preset value list; with no match at all, list stays empty.
                    List list = new ArrayList<>();
                    for (int i = 0; i < keyList.size(); i++) {
                        if (((String) keyList.get(i)).equalsIgnoreCase(oldHeader.getKey())) {
                            keySpinner.setSelection(i);
                            list = new ArrayList<>((List) AppConstants.headerMap.get(keyList.get(i)));
                        }
                    }
                    if(!keyList.contains(oldHeader.getKey())) {
                        // Selects the "Custom header" entry, compared ignoring case. If no entry
                        // matches, the spinner keeps its current selection.
                        for (int i = 0; i < keyList.size(); i++) {
                            if ("Custom header"
                                    .equalsIgnoreCase((String) keyList.get(i))) {
                                keySpinner.setSelection(i);
                            }
                        }
                        // Reached when the key is not in keyList with its exact case. list is this
                        // dialog's own copy, so the saved value is added to it and not to the
                        // preset values in headerMap.
                        list.add(oldHeader.getValue());
                    }
                    // When the saved key matched nothing even ignoring case, the spinner shows
                    // only the saved value, since list started empty.
                    valueAdapter = new HeaderAdapter(list, getContext());
                    valueSpinner.setAdapter(valueAdapter);
                    valueSpinner.setVisibility(View.VISIBLE);

                    // Prefers the preset's spelling when it matches the saved value ignoring case;
                    // otherwise the saved value is kept exactly as typed.
                    for (int i = 0; i < list.size(); i++) {
                        if (oldHeader.getValue().equalsIgnoreCase((String) list.get(i))) {
                            selectedValue = (String) list.get(i);
                        }
                    }
                    if(TextUtils.isEmpty(selectedValue)) {
                        selectedValue = oldHeader.getValue();
                    }
                    // The anonymous listener can only capture effectively final locals, and list
                    // is reassigned above, so this final copy is what it reads.
                    List finalList = list;
                    valueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // "Custom Value" empties the field so the user can type a value; any
                            // other entry fills the field with that preset and clears
                            // selectedValue.
                            if ("Custom Value"
                                    .equalsIgnoreCase((String) finalList.get(position))) {
                                headerValueInput.getText().clear();
                            } else {
                                headerValueInput.setText((String) finalList.get(position));
                                clearSelectedValue();
                            }
                            if(!TextUtils.isEmpty(selectedValue)) {
                                headerValueInput.setText(selectedValue);
                                // Moves the spinner to the entry equal to the old value, ignoring
                                // case. If several entries match, the last one wins.
                                for(int i=0; i < finalList.size();i++) {
                                    if(oldHeader.getValue().equalsIgnoreCase((String) finalList.get(i))) {
                                        valueSpinner.setSelection(i);
                                    }
                                }
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else if("REQUEST".equalsIgnoreCase(oldHeader.getType())) {
                    keySpinner.setVisibility(View.GONE);
                    valueSpinner.setVisibility(View.GONE);
                    isHeaderMode = false;
                } else if ("NOTIFICATION".equalsIgnoreCase(oldHeader.getType())) {
                    keySpinner.setVisibility(View.GONE);
                    valueSpinner.setVisibility(View.GONE);
                    isHeaderMode = false;
                } else if ("DATA".equalsIgnoreCase(oldHeader.getType())) {
                    keySpinner.setVisibility(View.GONE);
                    valueSpinner.setVisibility(View.GONE);
                    isHeaderMode = false;
                } else if("ENVIRONMENT".equalsIgnoreCase(oldHeader.getType())) {
                    keySpinner.setVisibility(View.GONE);
                    valueSpinner.setVisibility(View.GONE);
                    isHeaderMode=false;
                }
                // Fills the key, value, username, password and token fields from the old header
                // whatever its type. The Hawk id and key fields are not filled here.
                headerKeyInput.setText(oldHeader.getKey());
                headerValueInput.setText(oldHeader.getValue());
                userNameInput.setText(oldHeader.getUserName());
                passwordInput.setText(oldHeader.getPassword());
                tokenInput.setText(oldHeader.getToken());
            }
        }
    }


    /**
     * Wires Apply to onClick and lets the key spinner choose the form. The three Authorization
     * entries each show their own auth form, other keys show the key/value form with their preset
     * values, and an empty key or "Custom Header" shows plain key and value fields.
     */
    private void setupListeners() {
        applyButton.setOnClickListener(this);
        keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Key names are compared ignoring case, and each test first rules out an empty
                // key.
                if(!TextUtils.isEmpty((String) keyList.get(position)) && "Authorization (Basic)"
                        .equalsIgnoreCase((String) keyList.get(position))) {
                    showAuthLayout("AUTH_BASIC");
                } else if (!TextUtils.isEmpty((String) keyList.get(position)) && "Authorization (Bearer)"
                        .equalsIgnoreCase((String) keyList.get(position))) {
                    showAuthLayout("AUTH_BEARER");
                } else if(!TextUtils.isEmpty((String) keyList.get(position)) && "Authorization (Hawk Auth)"
                        .equalsIgnoreCase((String) keyList.get(position))) {
                    showAuthLayout("AUTH_HAWK");
                }else if(!TextUtils.isEmpty((String) keyList.get(position)) && !"Custom Header"
                        .equalsIgnoreCase((String) keyList.get(position))) {
                    // An empty type falls to showAuthLayout's default branch, which shows the key
                    // field, the value field and the value spinner.
                    showAuthLayout("");
                    // AppConstants.headerMap is expected to map each String key to a List of
                    // String values, and the casts here and in the listener depend on that.
                    List values = (List) AppConstants.headerMap.get(keyList.get(position));
                    // Copying the chosen key into the key field is what lets submitHeader send it,
                    // because submitHeader reads the text field and not the spinner.
                    headerKeyInput.setText((String) keyList.get(position));
                    valueAdapter = new HeaderAdapter(values, getContext());
                    valueSpinner.setAdapter(valueAdapter);
                    valueSpinner.setVisibility(View.VISIBLE);
                    valueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if ("Custom Value"
                                    .equalsIgnoreCase((String) values.get(position))) {
                                headerValueInput.getText().clear();
                            } else {
                                headerValueInput.setText((String) values.get(position));
                                clearSelectedValue();
                            }
                            // oldHeader is only read when selectedValue is non-empty, and only
                            // populateFromArguments fills selectedValue, in the same step that
                            // sets oldHeader.
                            if(!TextUtils.isEmpty(selectedValue)) {
                                headerValueInput.setText(selectedValue);
                                for(int i=0; i < values.size();i++) {
                                    if(oldHeader.getValue().equalsIgnoreCase((String) values.get(i))) {
                                        valueSpinner.setSelection(i);
                                    }
                                }
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    // Reached for an empty key or "Custom Header". It hides the preset values and
                    // shows the plain key and value fields so the user can type freely.
                    valueSpinner.setVisibility(View.GONE);
                    setBasicAuthVisible(false);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Must run before setupListeners and populateFromArguments use these fields. It ends by
     * calling setupListeners, so the listeners exist as soon as the views are bound.
     */
    private void bindViews() {
        hawkKeyInput=rootView.findViewById(R.id.editTextHawkKey);
        hawkIdInput=rootView.findViewById(R.id.editTextAuthId);
        hawkIdWrapper=rootView.findViewById(R.id.hawkIdWrapper);
        hawkKeyWrapper=rootView.findViewById(R.id.hawkKeyWrapper);

        hawkLayout=rootView.findViewById(R.id.linearLayoutHawk);

        keySpinner = (Spinner) rootView.findViewById(R.id.spinnerKey);
        valueSpinner = (AppCompatSpinner) rootView.findViewById(R.id.spinnerValue);
        applyButton = (Button) rootView.findViewById(R.id.buttonApply);
        headerValueInput = (EditText) rootView.findViewById(R.id.editTextHeaderValue);
        headerKeyInput = (EditText) rootView.findViewById(R.id.editTextHeaderKey);
        userNameInput = (EditText) rootView.findViewById(R.id.editTextUserName);
        passwordInput = (EditText) rootView.findViewById(R.id.editTextPassword);
        keyWrapper = (TextInputLayout) rootView.findViewById(R.id.keyWrapper);
        valueWrapper = (TextInputLayout) rootView.findViewById(R.id.valueWrapper);
        userNameWrapper = (TextInputLayout) rootView.findViewById(R.id.userNameWrapper);
        passwordWrapper = (TextInputLayout) rootView.findViewById(R.id.passwordWrapper);
        basicAuthLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutBasicAuth);
        bearerLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutBearer);
        tokenWrapper = (TextInputLayout) rootView.findViewById(R.id.tokenWrapper);
        tokenInput = (EditText) rootView.findViewById(R.id.editTextToken);
        // Rebuilt each time the views are bound, so the spinner positions always line up with the
        // current headerMap keys.
        keyList = new ArrayList(AppConstants.headerMap.keySet());
        keyAdapter = new HeaderAdapter(keyList,getContext());
        keySpinner.setAdapter(keyAdapter);
        setupListeners();
    }

    /**
     * true shows the basic auth form and hides the key and value fields. false does the reverse
     * and also hides the bearer and hawk forms, so Apply submits the key and value.
     */
    private void setBasicAuthVisible(boolean isAuth) {
        keyWrapper.setVisibility(isAuth ? View.GONE : View.VISIBLE);
        valueWrapper.setVisibility(isAuth ? View.GONE : View.VISIBLE);
        // The value spinner is hidden only when the auth form is shown; when hiding the auth form
        // its visibility is left as it was.
        if(isAuth) {
            valueSpinner.setVisibility(View.GONE);
        } else {
            bearerLayout.setVisibility(View.GONE);
            hawkLayout.setVisibility(View.GONE);
        }
        basicAuthLayout.setVisibility(isAuth ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows exactly one of the basic, bearer and hawk forms for a matching type, compared ignoring
     * case. Any other string, including an empty one, shows the key field, value field and value
     * spinner and hides all three forms. onClick relies on this, since it picks the submit path
     * from which auth layout is visible.
     */
    private void showAuthLayout(String oauthType) {
        if("AUTH_BASIC".equalsIgnoreCase(oauthType)) {
            keyWrapper.setVisibility(View.GONE);
            valueWrapper.setVisibility(View.GONE);
            valueSpinner.setVisibility(View.GONE);

            basicAuthLayout.setVisibility(View.VISIBLE);
            bearerLayout.setVisibility(View.GONE);
            hawkLayout.setVisibility(View.GONE);
        } else if("AUTH_BEARER".equalsIgnoreCase(oauthType)) {
            keyWrapper.setVisibility(View.GONE);
            valueWrapper.setVisibility(View.GONE);
            valueSpinner.setVisibility(View.GONE);
            basicAuthLayout.setVisibility(View.GONE);
            hawkLayout.setVisibility(View.GONE);
            bearerLayout.setVisibility(View.VISIBLE);
        } else if("AUTH_HAWK".equalsIgnoreCase(oauthType)) {
            keyWrapper.setVisibility(View.GONE);
            valueWrapper.setVisibility(View.GONE);
            valueSpinner.setVisibility(View.GONE);
            basicAuthLayout.setVisibility(View.GONE);
            bearerLayout.setVisibility(View.GONE);
            hawkLayout.setVisibility(View.VISIBLE);
        }else {
            keyWrapper.setVisibility(View.VISIBLE);
            valueWrapper.setVisibility(View.VISIBLE);
            valueSpinner.setVisibility(View.VISIBLE);
            basicAuthLayout.setVisibility(View.GONE);
            bearerLayout.setVisibility(View.GONE);
            hawkLayout.setVisibility(View.GONE);
        }
    }

    // Set true by the text watchers once a flagged field is filled in
    boolean isValid = false;
    /**
     * The last field that failed a check in the current click. Each Apply click resets it, so only
     * the checks of the form being submitted can hold the submission back.
     */
    View focusView = null;
    /**
     * The key is always required. The value is required unless a validation flag allows it to be
     * empty, and both are trimmed before they are posted.
     */
    private void submitHeader() {
        // Clears leftover errors from the basic auth fields, which are hidden while this form is
        // in use.
        passwordWrapper.setErrorEnabled(false);
        userNameWrapper.setErrorEnabled(false);
        if(TextUtils.isEmpty(headerKeyInput.getText().toString().trim())) {
            focusView = headerKeyInput;
            isValid = false;
            keyWrapper.setError("Enter key");
            // The watcher then shows or clears this error as the user types.
            watchKeyInput();
        }
        // The value is checked unless "empty_query_param_value" is true while headerType is
        // "request", or "empty_header_value" is true while headerType is "header"; a missing flag
        // counts as false. For example, headerType "request" with the query flag true skips the
        // check, so an empty value is posted.
        if((AppConstants.validation.get("empty_query_param_value") == null
                || !((boolean) AppConstants.validation.get("empty_query_param_value"))
                || !"request".equalsIgnoreCase(headerType)) && (Objects.isNull(AppConstants.validation.get("empty_header_value")) || !((boolean) AppConstants.validation.get("empty_header_value")) || !"header".equalsIgnoreCase(headerType))) {
            if(TextUtils.isEmpty(headerValueInput.getText().toString().trim())) {
                focusView = headerValueInput;
                isValid = false;
                valueWrapper.setError("Enter value");
                watchValueInput();
            }
        }
        // A click with every checked field filled leaves focusView null, so it submits even when
        // isValid is still false.
        if(!isValid && focusView != null) {
            focusView.requestFocus();
        } else {
            if(focusView != null) {
                focusView.clearFocus();
            }
            // The Event carries headerType as its code, the new Header, and oldHeader, which is
            // null when adding. The dialog closes only after the post.
            Event e = new Event();
            Header header = new Header();
            e.setCode(headerType);
            header.setKey(headerKeyInput.getText().toString().trim());
            header.setValue(headerValueInput.getText().toString().trim());
            header.setType(headerType);
            e.setHeader(header);
            e.setOldHeader(oldHeader);

            EventBus.getDefault().post(e);
            dismiss();
        }
    }

    /**
     * The username is always required. The password is required only when "empty_basic_auth_value"
     * is present and false, so a missing flag lets an empty password through.
     */
    private void submitBasicAuth() {
        // Clears leftover errors on the key and value fields, which are hidden while this form is
        // in use.
        keyWrapper.setErrorEnabled(false);
        valueWrapper.setErrorEnabled(false);
        if(TextUtils.isEmpty(userNameInput.getText().toString().trim())) {
            focusView = userNameInput;
            isValid = false;
            userNameWrapper.setError("Enter username");
            watchUserNameInput();
        }
        if(!Objects.isNull(AppConstants.validation.get("empty_basic_auth_value")) && !((boolean) AppConstants.validation.get("empty_basic_auth_value")) && TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            focusView = passwordInput;
            isValid = false;
            passwordWrapper.setError("Enter password");
            watchPasswordInput();
        }
        if(!isValid && focusView != null) {
            focusView.requestFocus();
        } else {
            if(focusView != null) {
                focusView.clearFocus();
            }
            Event e = new Event();
            Header header = new Header();
            e.setCode(headerType);
            // The key comes from the key spinner's selected item, not from the key text field.
            header.setKey(keySpinner.getSelectedItem().toString());
            header.setUserName(userNameInput.getText().toString().trim());
            header.setPassword(passwordInput.getText().toString().trim());
            header.setType(headerType);
            // The value is "Basic " followed by the Base64 of "user:password" with no line breaks.
            // For example, user "a" with password "b" gives "Basic YTpi".
            header.setValue("Basic " +
                Base64.encodeToString((header.getUserName() + ":" +
                        header.getPassword()).getBytes(), Base64.NO_WRAP));
            e.setHeader(header);
            e.setOldHeader(oldHeader);

            EventBus.getDefault().post(e);
            dismiss();
        }
    }

    /**
     * The token is required only when "empty_bearer_auth_value" is present and false; if the flag
     * is missing, an empty token is accepted.
     */
    private void submitBearerAuth() {
        if(!Objects.isNull(AppConstants.validation.get("empty_bearer_auth_value")) && !((boolean) AppConstants.validation.get("empty_bearer_auth_value")) && TextUtils.isEmpty(tokenInput.getText().toString().trim())) {
            focusView = tokenInput;
            isValid = false;

            tokenWrapper.setError("Enter token");
            watchTokenInput();
        }
        if(!isValid && focusView != null) {
            focusView.requestFocus();
        } else {
            if(focusView != null) {
                focusView.clearFocus();
            }
            Event e = new Event();
            Header header = new Header();
            e.setCode(headerType);
            header.setKey(keySpinner.getSelectedItem().toString());
            header.setType(headerType);
            // A token "abc" gives the value "Bearer abc", and an allowed empty token gives "Bearer
            // " with a trailing space. The raw token is also stored so that an edit can refill
            // tokenInput.
            header.setValue(String.format("Bearer %s", tokenInput.getText().toString().trim()));
            header.setToken(tokenInput.getText().toString().trim());

            e.setHeader(header);
            e.setOldHeader(oldHeader);

            EventBus.getDefault().post(e);
            dismiss();
        }
    }


    /**
     * Both the Hawk id and the Hawk key are required, and no flag can waive either check. The id
     * and key are stored as the Header's username and password.
     */
    private void submitHawkAuth() {
        keyWrapper.setErrorEnabled(false);
        valueWrapper.setErrorEnabled(false);
        if(TextUtils.isEmpty(hawkIdInput.getText().toString().trim())) {
            focusView = hawkIdInput;
            isValid = false;
            hawkIdWrapper.setError("Enter Hawk Auth Id");
            watchHawkIdInput();
        }
        // This check runs after the id check, so when both fields are empty, focus goes to the key
        // field.
        if(TextUtils.isEmpty(hawkKeyInput.getText().toString().trim())) {
            focusView = hawkKeyInput;
            isValid = false;
            hawkKeyWrapper.setError("Enter Hawk Auth Key");
            watchHawkKeyInput();
        }
        if(!isValid && focusView != null) {
            focusView.requestFocus();
        } else {
            if(focusView != null) {
                focusView.clearFocus();
            }
            Event e = new Event();
            Header header = new Header();
            e.setCode(headerType);
            header.setKey(keySpinner.getSelectedItem().toString());
            header.setUserName(hawkIdInput.getText().toString().trim());
            header.setPassword(hawkKeyInput.getText().toString().trim());
            header.setType(headerType);
            // Built the same way as the basic value: an id "a" with a key "b" gives "Basic YTpi".
            header.setValue("Basic " +
                    Base64.encodeToString((header.getUserName() + ":" +
                            header.getPassword()).getBytes(), Base64.NO_WRAP));
            e.setHeader(header);
            e.setOldHeader(oldHeader);

            EventBus.getDefault().post(e);
            dismiss();
        }
    }





    /**
     * Added after a failed Apply. After each edit it shows or clears the id error and sets the
     * shared isValid, which the submit methods set back to false whenever a check fails.
     */
    private void watchHawkIdInput() {
        hawkIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(hawkIdInput.getText().toString().trim())) {
                    isValid = false;
                    // Enabling the error again brings back the error slot that a non-empty edit
                    // turned off.
                    hawkIdWrapper.setErrorEnabled(true);
                    hawkIdWrapper.setError("Enter Hawk Auth Id");
                } else {
                    isValid = true;
                    hawkIdWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * The same pattern applied to the Hawk key field and its wrapper.
     */
    private void watchHawkKeyInput() {
        hawkKeyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(hawkKeyInput.getText().toString().trim())) {
                    isValid = false;
                    hawkKeyWrapper.setErrorEnabled(true);
                    hawkKeyWrapper.setError("Enter Hawk Auth Key");
                } else {
                    isValid = true;
                    hawkKeyWrapper.setErrorEnabled(false);
                }
            }
        });
    }


    /**
     * Watches the key field. Each failed Apply adds another watcher, and every one of them runs on
     * each edit.
     */
    private void watchKeyInput() {
        headerKeyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(headerKeyInput.getText().toString().trim())) {
                    isValid = false;
                    keyWrapper.setErrorEnabled(true);
                    keyWrapper.setError("Enter key");
                } else {
                    isValid = true;
                    keyWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * The same pattern for the password field, added only when the basic-auth flag makes the
     * password required.
     */
    private void watchPasswordInput() {
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                    isValid = false;
                    passwordWrapper.setErrorEnabled(true);
                    passwordWrapper.setError("Enter password");
                } else {
                    isValid = true;
                    passwordWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * The same pattern for the token field, added only when the bearer flag makes the token
     * required.
     */
    private void watchTokenInput() {
        tokenInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(tokenInput.getText().toString().trim())) {
                    isValid = false;
                    tokenWrapper.setErrorEnabled(true);
                    tokenWrapper.setError("Enter token");
                } else {
                    isValid = true;
                    tokenWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * The same pattern for the username field of the basic auth form.
     */
    private void watchUserNameInput() {
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(userNameInput.getText().toString().trim())) {
                    isValid = false;
                    userNameWrapper.setErrorEnabled(true);
                    userNameWrapper.setError("Enter username");
                } else {
                    isValid = true;
                    userNameWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * The same pattern for the value field, added only when submitHeader's flags require a value.
     */
    private void watchValueInput() {
        headerValueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(headerValueInput.getText().toString().trim())) {
                    isValid = false;
                    valueWrapper.setErrorEnabled(true);
                    valueWrapper.setError("Enter value");
                } else {
                    isValid = true;
                    valueWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * Resets focusView so that a check which failed on an earlier click cannot block this one. It
     * then submits the form whose layout is visible, testing basic, bearer and hawk in that order.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonApply:
                focusView = null;
                if(basicAuthLayout.getVisibility() == View.VISIBLE) {
                    submitBasicAuth();
                } else if(bearerLayout.getVisibility() == View.VISIBLE) {
                    submitBearerAuth();
                }else if(hawkLayout.getVisibility() == View.VISIBLE) {
                    submitHawkAuth();
                }else if(basicAuthLayout.getVisibility() == View.GONE) {
                    submitHeader();

                }
                break;
        }
    }

    /**
     * Removes the window's title bar. Android requires requestFeature to be called before the
     * dialog's content is set, which is why it happens right after the base dialog is created.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: bindViews fills the fields and keyList that populateFromArguments
        // then reads.
        rootView = inflater.inflate(R.layout.fragment_header_dialog, container, false);
        bindViews();
        populateFromArguments();
        return rootView;
    }

    /**
     * Makes the dialog as wide as the screen and as tall as its content. This runs after
     * super.onStart, which shows the dialog, so the window can be resized.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
