/*
 * Saves the current request into a named collection in the local database. onCreateView inflates
 * the layout, binds the views and wires the buttons. bindViews reads the saved collection names on
 * a background thread, then on the UI thread either hides the spinner row (no names) or fills it
 * and links it to the name field. Save runs saveCollection, which checks the title and, when no
 * collections exist, the new name. It then builds a Collection on a background thread, taking the
 * request from the cloud helper, the REST helper or the injected history helper, in that order.
 * The shared `valid` and `focusView` fields carry validation state between saveCollection and the
 * text watchers.
 */
package app.dialog;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.HistoryHelper;
import com.app.restclient.models.Collection;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.adapters.HeaderAdapter;

public class AddCollectionDialogFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;

    private TextInputLayout requestTitleLayout;

    private EditText requestTitleInput;

    /**
     * Starts empty, so saveCollection treats the user as having no collections until the
     * background read replaces this list.
     */
    private List<String> collections = new ArrayList<>();

    private EditText collectionNameInput;

    private TextInputLayout collectionLayout;

    private Button saveButton;

    private Button cancelButton;

    private HeaderAdapter collectionAdapter;

    private Spinner collectionSpinner;

    private  HistoryHelper historyHelper;

    private LinearLayout spinnerLayout;

    /**
     * Set false by each failed check in saveCollection and by the watchers on blank text, and true
     * by the watchers once their field has non-blank text. A false value blocks a save only when
     * focusView is also non-null.
     */
    boolean valid = false;

    /**
     * Holds the last field that failed a check. When both fail, the collection name field wins
     * because it is checked second. Nothing resets this to null, so after one failed save, later
     * saves depend on a watcher having set valid back to true.
     */
    View focusView = null;

    private void setClickListeners (){
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindViews() {
        requestTitleLayout = rootView.findViewById(R.id.requestTitleWrapper);
        requestTitleInput = rootView.findViewById(R.id.editTextRequestTitle);
        collectionNameInput = rootView.findViewById(R.id.editTextCollectionName);
        collectionLayout = rootView.findViewById(R.id.collectionWrapper);
        saveButton = rootView.findViewById(R.id.buttonSave);
        cancelButton = rootView.findViewById(R.id.buttonCancel);
        collectionSpinner = rootView.findViewById(R.id.spinnerCollection);
        spinnerLayout = rootView.findViewById(R.id.linearLayoutSpinner);

        // The database read runs off the UI thread. The views are touched only inside
        // runOnUiThread below.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
            final List<String> collectionList = AppDatabase.getInstance(getContext()).collectionDao().getCollectionNames();

                // Null once the dialog is closed before the names are read.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        collections = collectionList;

                        // With no saved collections there is nothing to pick, so the spinner row
                        // is hidden and saveCollection requires a typed name instead.
                        if (collections.isEmpty()){
                            spinnerLayout.setVisibility(View.GONE);
                        }
                        else{
                            collectionAdapter = new HeaderAdapter(collections, getContext());
                            collectionSpinner.setAdapter(collectionAdapter);
                            // The watcher is added only when the spinner has names, since it only
                            // toggles the spinner.
                            addCollectionNameWatcher();
                        }

                    }
                });
            }
        });

    }

    /**
     * Added on each failed save that lacked a collection name, so repeated failures stack extra
     * listeners. Each listener re-validates the name on every edit and toggles the spinner.
     */
    private void addCollectionNameValidator(){
        collectionNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A typed name takes priority over the spinner choice in saveCollection, so the
                // spinner is disabled while the field has text and enabled again when it is
                // cleared.
                if(!TextUtils.isEmpty(s)){
                    collectionSpinner.setEnabled(false);
                }
                else{
                    collectionSpinner.setEnabled(true);
                }

                if(TextUtils.isEmpty(collectionNameInput.getText().toString().trim())){
                    valid = false;
                    collectionLayout.setErrorEnabled(true);
                    collectionLayout.setError("Enter Collection Name");
                }
                else{
                    valid = true;
                    collectionLayout.setErrorEnabled(false);
                }

            }
        });
    }


    /**
     * Only toggles the spinner, with no validation, for the case where existing collections make a
     * typed name optional.
     */
    private void addCollectionNameWatcher(){
        collectionNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s)){
                    collectionSpinner.setEnabled(false);
                }
                else{
                    collectionSpinner.setEnabled(true);
                }
            }
        });
    }

    /**
     * Validates the fields, then writes the collection off the UI thread. The toast at the end is
     * shown under the same helper conditions that decide whether anything is written.
     */
    private void saveCollection(){

        if(TextUtils.isEmpty(requestTitleInput.getText().toString().trim())){
            focusView = requestTitleInput;
            valid = false;

            requestTitleLayout.setError("Enter Request Title");
            addRequestTitleWatcher();
        }

        // A new name is required only when there is no saved collection to pick from the spinner.
        if(collections.isEmpty() && TextUtils.isEmpty(collectionNameInput.getText().toString().trim())){
            focusView = collectionNameInput;
            valid = false;

            collectionLayout.setError("Enter Collection Name");
            addCollectionNameValidator();
        }

        // Example: a blank title and a blank name with no collections leaves valid false and
        // focusView on the name field, so the name field gets focus and nothing is saved.
        if (!valid && focusView != null){
            focusView.requestFocus();
            return;
        }

        if(focusView!= null){
            focusView.clearFocus();
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                Collection collection = new Collection();

                // Blank name with saved collections means the spinner choice is used by position.
                // For example, position 1 of ["A", "B"] gives "B". Otherwise the trimmed typed
                // name is used.
                if(TextUtils.isEmpty(collectionNameInput.getText().toString().trim()) && !collections.isEmpty()){
                    collection.setCollectionName(collections.get(collectionSpinner.getSelectedItemPosition()));
                }
                else {
                    collection.setCollectionName(collectionNameInput.getText().toString().trim());
                }

                collection.setRequestTitle(requestTitleInput.getText().toString().trim());
                collection.setTimestamp(Calendar.getInstance().getTimeInMillis());

                // The request source is checked in order: cloud helper, then REST helper, then the
                // history helper set through setHistoryHelper.
                if(RestController.getInstance().getCloudHelper() != null) {
                    collection.setRequest(RestController.getInstance().getCloudHelper().getCloudRequest());
                }
                else if(RestController.getInstance().getRestHelper() != null){
                    collection.setRequest(RestController.getInstance().getRestHelper().getRestRequest());
                }
                else {
                    if(historyHelper != null){
                        collection.setRequest(historyHelper.getHistoryRequest());
                    }
                    else{
                        // With no source for the request, the dialog closes without writing
                        // anything.
                        dismiss();
                        return;
                    }
                }
                // A signed-in user's entry also goes to users/<uid>/collection.
                Utility.getInstance().syncCollection(collection);
                // The local insert runs after the sync call, on the same background thread.
                AppDatabase.getInstance(getContext()).collectionDao().insertCollection(collection);

                dismiss();
                Utility.getInstance().logEvent("ADD_COLLECTION", "NEW_COLLECTION_ADDED", new HashMap<>());
            }
        });
        // Shown as soon as the write is queued, without waiting for the insert to run, and only
        // when a helper is there to give the request.
        if (RestController.getInstance().getCloudHelper() != null || RestController.getInstance().getRestHelper() != null || historyHelper != null) {
            Utility.getInstance().showToast(getString(R.string.request_successfully_added_to_collection), getContext());
        }
    }

    /**
     * Added on each failed save that had a blank title. It re-checks the title on every edit and
     * clears the error once the title is non-blank.
     */
    private void addRequestTitleWatcher(){
        requestTitleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(requestTitleInput.getText().toString().trim())){
                    valid = false;
                    requestTitleLayout.setErrorEnabled(true);
                    requestTitleLayout.setError("Enter Request Title");
                }
                else{
                    valid = true;
                    requestTitleLayout.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * Must be called before Save for requests coming from history. It is used only when both
     * RestController helpers are null.
     */
    public void setHistoryHelper(HistoryHelper historyHelper) {
        this.historyHelper = historyHelper;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.buttonCancel:
                dismiss();
                break;
            case R.id.buttonSave:
                saveCollection();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order matters: bindViews needs rootView inflated, and setClickListeners needs the
        // buttons that bindViews looks up.
        rootView = inflater.inflate(R.layout.fragment_add_collection_dialog, container, false);
        bindViews();
        setClickListeners();
        Utility.getInstance().logEvent("ADD_COLLECTION", "ADD_COLLECTION_OPEN", new HashMap<>());
        return rootView;
    }
}
