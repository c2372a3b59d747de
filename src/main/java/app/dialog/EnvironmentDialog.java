/*
 * Collects an environment name, a variable key and a value, checks that none is blank, and writes
 * environment variable rows to the local database in background tasks. onViewCreated binds the
 * views, reads the arguments to pick the mode and any variable being edited, and attaches a
 * horizontal list of environment names that is given the name field. The add button calls
 * saveVariable, which adds a key to every environment, creates a new environment, or edits an
 * existing variable. Each successful path marks rows "NOT_SYNCED", posts a "REFRESH_VIEW" event
 * and dismisses the dialog. The create paths also use up one free count through
 * updateFeatureStatus, which saves the change locally and then writes it under the current user's
 * node in the remote database.
 */
package app.dialog;

import android.app.Dialog;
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EnvironmentAdapter;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Event;
import com.app.restclient.models.Feature;
import com.app.restclient.models.FeatureStatus;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog for adding or editing environment variables. The "bundle_key" argument selects the mode:
 * "env_variable" hides the environment list, and "env_variable_add" hides the name field and adds
 * the key to every environment. A "bundle_extra" variable puts the dialog in edit mode with the
 * environment name locked.
 */
public class EnvironmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Key field. Its trimmed text becomes the variable name on every save path and is the key
     * checked for duplicates.
     */
    private EditText envKeyInput;
    /**
     * Value field. Its trimmed text is stored as the variable value.
     */
    private EditText envValueInput;
    /**
     * Environment name field. It is also handed to the adapter, is prefilled and disabled in edit
     * mode, and is hidden in "env_variable_add" mode.
     */
    private EditText envNameInput;
    private Button addButton;
    /**
     * Wrappers that show the error text for blank fields, set by saveVariable and by the text
     * watchers.
     */
    private TextInputLayout envKeyWrapper,envValueWrapper,envNameWrapper;
    /**
     * Horizontal list of existing environment names. It is hidden in "env_variable" mode and while
     * editing, unless loadArguments shows it again.
     */
    private RecyclerView recyclerView;
    /**
     * Built in loadArguments from all environment names and attached in onViewCreated.
     */
    private EnvironmentAdapter adapter;
    /**
     * Non-null only in edit mode. It is set from the "bundle_extra" argument.
     */
    private EnvironmentVariable editingVariable;
    /**
     * Either "env_variable", "env_variable_add", or null when there is no "bundle_key" or it holds
     * some other value. saveVariable only checks for "env_variable_add", so every other value goes
     * to the create or edit branch.
     */
    private String mode;
    /**
     * Shared by all three field watchers and by saveVariable, so it reflects only the field
     * checked most recently, not all three together.
     */
    boolean inputValid=false;
    /**
     * Holds the last blank field that saveVariable found. It is never reset to null, so it stays
     * set across later saves.
     */
    View focusView=null;


    // Uses up one free count of the given feature, stores it and pushes it to the remote database.
    private void updateFeatureStatus(String planName) {
        // The same helper runs the database task and then, from inside it, the UI step through
        // executeCodeUi.
        BackgroundHelper backgroundHelper = new BackgroundHelper();


        // The local database read and write happen inside this background task, not on the
        // caller's thread.
        backgroundHelper.executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                // getFeature takes no arguments, so a single Feature row holds the status map for
                // every plan name.
                Feature feature = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getFeature();
                // Without a feature row (nobody has signed in) there is no count to use up.
                if (feature == null) return;

                FeatureStatus featureStatus;

                // Only a plan already in the map has its count lowered. A plan name that is absent
                // goes to the else branch.
                if (feature != null && feature.getFeatureStatusMap().containsKey(planName)) {

                    // get returns null when the map maps planName to null. The count and flag
                    // updates below are then skipped.
                    featureStatus = feature.getFeatureStatusMap().get(planName);


                    if (featureStatus != null) {
                        // A count already at 0 stays at 0 and never goes negative.
                        if (featureStatus.getFreeCount() != 0) {

                            // For example, a free count of 5 becomes 4.
                            featureStatus.setFreeCount(featureStatus.getFreeCount() - 1);
                        } else {

                            // Writes 0 again, so a used-up count stays at 0.
                            featureStatus.setFreeCount(0);
                        }

                        // The enabled flag is false exactly when no free uses are left. For
                        // example, a count of 1 becomes 0 and is disabled, while 3 becomes 2 and
                        // stays enabled.
                        if (featureStatus.getFreeCount() == 0) {
                            // Disabled once the count reaches 0.
                            featureStatus.setEnable(false);
                        } else
                            featureStatus.setEnable(true);

                    }

                }else{
                    // A plan with no stored status gets a fresh entry with no free uses left that
                    // is still enabled.
                    featureStatus = new FeatureStatus();

                    featureStatus.setFreeCount(0);
                    featureStatus.setEnable(true);
                }

                // put replaces any entry already stored for planName. If the map held planName
                // with a null value, null is written back.
                Map<String, FeatureStatus> featureStatusHashMap = new HashMap<>();
                featureStatusHashMap.put(planName,featureStatus);
                // putAll merges into the Feature's own map, so entries for other plan names are
                // kept as they are.
                feature.getFeatureStatusMap().putAll(featureStatusHashMap);

                // The local copy is saved before the UI step is scheduled, so the remote write
                // sends the already-changed object.
                AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertFeature(feature);

                // The remote write and the refresh run on the UI thread, only after the local
                // database has been updated. The whole Feature object is stored under the user's
                // "feature" node.
                backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                    @Override
                    public void threadCode() {

                
                        // The path is users, then the current user's uid, then feature. The value
                        // is the same Feature object just saved locally.
                        RestController.getInstance().getDatabase().getReference().child("users").child(Utility.getInstance().getCurrentUser().getUid()).child("feature").setValue(feature);




                        // Subscribers listening for "REFRESH_VIEW" reload their data once the free
                        // count has changed.
                        Event event1 = new Event();
                        event1.setCode("REFRESH_VIEW");
                        EventBus.getDefault().post(event1);

                    }
                });
            }
        });
    }


    /**
     * Sets the mode and view visibility from the arguments and builds the adapter of environment
     * names. The adapter reads the database on the calling thread, and it is attached in
     * onViewCreated.
     */
    private void loadArguments() {
        // getArguments returns null when the dialog was created without arguments. The else branch
        // then builds the adapter without changing mode or visibility.
        Bundle bundle=getArguments();
        if(bundle!=null && bundle.containsKey("bundle_key")){

            // Matching ignores case, but mode always stores the lowercase literal, so the plain
            // equals check below still matches.
            if("env_variable".equalsIgnoreCase(bundle.getString("bundle_key"))){
                // Adding a variable to one environment needs no environment picker, so the list is
                // hidden.
                mode="env_variable";
                recyclerView.setVisibility(View.GONE);
                // Both add modes log the same "ADD_ENV_OPEN" event name.
                Utility.getInstance().logEvent("ENV_DIALOG","ADD_ENV_OPEN",new HashMap<>());
            }else if("env_variable_add".equalsIgnoreCase(bundle.getString("bundle_key"))){
                // In this mode saveVariable adds the key to every existing environment and does
                // not use the typed environment name.
                mode="env_variable_add";
                Utility.getInstance().logEvent("ENV_DIALOG","ADD_ENV_OPEN",new HashMap<>());
                // The name field is hidden because this mode targets all environments, not a typed
                // one.
                envNameWrapper.setVisibility(View.GONE);
            }
            // Edit mode is checked separately, so it can be combined with either mode value or
            // with none.
            if(bundle.containsKey("bundle_extra")){
                // The variable is read as a Parcelable. saveVariable later uses its id and name to
                // decide between an in-place update and a rename.
                editingVariable=bundle.getParcelable("bundle_extra");
                envNameInput.setText(editingVariable.getEnvironmentName());
                // The name field is disabled so an edit cannot move the variable to another
                // environment. The edit path updates the row by id.
                envNameInput.setEnabled(false);
                envKeyInput.setText(editingVariable.getName());
                envValueInput.setText(editingVariable.getValue());
                // The list is hidden while editing, but the visibility check at the end can show
                // it again when the mode is not "env_variable".
                recyclerView.setVisibility(View.GONE);
            }
            // The adapter reads all environment names from the DAO on the current thread and is
            // given the name field. The 2 is passed through unchanged.
            adapter = new EnvironmentAdapter(AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentNames(), envNameInput,2);
        }else {
            // Built the same way when no "bundle_key" is supplied.
            adapter = new EnvironmentAdapter(AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentNames(), envNameInput,2);
        }

        // Outside "env_variable" mode, the list shows only when at least one environment exists.
        // This can show it again after the edit branch hid it.
        if(!"env_variable".equals(mode)) recyclerView.setVisibility(adapter.getItemCount()==0 ? View.GONE: View.VISIBLE);
    }



    /**
     * Copies the name and value into the environment typed in the name field, with a fresh
     * timestamp and "NOT_SYNCED" state. No id is set on the copy.
     */
    private EnvironmentVariable copyForNewEnvironment(EnvironmentVariable environmentVariable)
    {
        // The copy has no id, so inserting it creates a new row rather than overwriting the source
        // row.
        EnvironmentVariable copy=new EnvironmentVariable();
        copy.setEnvironmentName(envNameInput.getText().toString().trim());
        copy.setName(environmentVariable.getName());
        copy.setValue(environmentVariable.getValue());
        // Each copy reads the clock separately, so rows in one batch can differ by a few
        // milliseconds.
        copy.setTimeStamp(Calendar.getInstance().getTimeInMillis());
        copy.setState("NOT_SYNCED");
        return copy;
    }

    /**
     * Same as copyForNewEnvironment, except the target environment is passed in.
     */
    private EnvironmentVariable copyForEnvironment(EnvironmentVariable environmentVariable,String environment)
    {
        // Used for the environments that already existed, so each gets its own row for the new
        // key.
        EnvironmentVariable copy=new EnvironmentVariable();
        copy.setEnvironmentName(environment);
        copy.setName(environmentVariable.getName());
        copy.setValue(environmentVariable.getValue());
        copy.setTimeStamp(Calendar.getInstance().getTimeInMillis());
        copy.setState("NOT_SYNCED");
        return copy;
    }


    /**
     * Only the add button is wired, and it uses this fragment as its listener.
     */
    private void bindListeners() {
        addButton.setOnClickListener(this);
    }

    /**
     * Looks up every field, wrapper, button and the list in the inflated layout. It must run
     * before loadArguments, which reads these views.
     */
    private void bindViews(View view) {
        envNameInput = view.findViewById(R.id.editTextEnvName);
        envKeyInput = view.findViewById(R.id.editTextEnvKey);
        envValueInput = view.findViewById(R.id.editTextEnvValue);

        envNameWrapper= view.findViewById(R.id.envNameWrapper);
        envKeyWrapper= view.findViewById(R.id.envKeyWrapper);
        envValueWrapper= view.findViewById(R.id.envValueWrapper);
        addButton = view.findViewById(R.id.buttonAdd);
        recyclerView=view.findViewById(R.id.recyclerView);
        bindListeners();
    }

    /**
     * Attached each time saveVariable finds the key blank, so every such save adds another
     * watcher. Each watcher sets the shared inputValid and clears the error once the text is
     * non-blank.
     */
    private void watchKeyInput(){
        // afterTextChanged runs after every edit to the key field, including programmatic setText
        // calls.
        envKeyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Trimming means text that is only whitespace, such as "   ", counts as blank and
                // shows the error.
                if (TextUtils.isEmpty(envKeyInput.getText().toString().trim())) {
                    inputValid=false;
                    envKeyWrapper.setErrorEnabled(true);
                    envKeyWrapper.setError("Enter Environment Variable Name");
                }else{
                    inputValid=true;
                    // setErrorEnabled(false) removes the error text from the wrapper.
                    envKeyWrapper.setErrorEnabled(false);
                }

            }
        });
    }

    /**
     * Same pattern for the environment name field.
     */
    private void watchNameInput(){
        // Attached once per save that finds the name blank.
        envNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Whitespace-only text is again treated as blank.
                if (TextUtils.isEmpty(envNameInput.getText().toString().trim())) {
                    inputValid=false;
                    envNameWrapper.setErrorEnabled(true);
                    envNameWrapper.setError("Enter Environment Name");
                }else{
                    inputValid=true;
                    envNameWrapper.setErrorEnabled(false);
                }

            }
        });
    }

    /**
     * Same pattern for the value field.
     */
    private void watchValueInput(){
        // Attached once per save that finds the value blank.
        envValueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Whitespace-only text is treated as blank here too.
                if (TextUtils.isEmpty(envValueInput.getText().toString().trim())) {
                    inputValid=false;
                    envValueWrapper.setErrorEnabled(true);
                    envValueWrapper.setError("Enter Environment Variable Value");
                }else{
                    inputValid=true;
                    envValueWrapper.setErrorEnabled(false);
                }

            }
        });
    }

    /**
     * Checks all three fields. When several are blank, the last one checked takes focus, in the
     * order value, then key, then name. After that it adds the key to every environment, creates a
     * new environment, or edits the existing variable.
     */
    private void saveVariable() {


        // The three checks do not return early, so every blank field gets an error and a watcher.
        // For example, with the name and value blank, both show errors and focusView ends on the
        // value field.
        if(TextUtils.isEmpty(envNameInput.getText().toString().trim()))
        {
            focusView=envNameInput;
            inputValid=false;
            // setError marks the name wrapper. The watcher attached next clears it once the field
            // holds text.
            envNameWrapper.setError("Enter Environment Name");
            watchNameInput();
        }

        if(TextUtils.isEmpty(envKeyInput.getText().toString().trim()))
        {
            focusView=envKeyInput;
            inputValid=false;
            envKeyWrapper.setError("Enter Environment Variable Name");
            watchKeyInput();
        }

        if(TextUtils.isEmpty(envValueInput.getText().toString().trim()))
        {
            focusView=envValueInput;
            inputValid=false;
            envValueWrapper.setError("Enter Environment Variable Value");
            watchValueInput();
        }



        // The save stops only when a blank field was flagged and inputValid is still false. If no
        // field was ever blank, focusView stays null, so the save goes ahead even though
        // inputValid starts out false.
        if(!inputValid && focusView!=null)
        {
            // Moves focus to the last flagged field. Nothing is written, and the dialog stays
            // open.
            focusView.requestFocus();
        }
        else
        {
            if(focusView!=null){
                // Drops focus from the field flagged in an earlier save before writing.
                focusView.clearFocus();
            }
            // Adds the new key to every existing environment, but only if the key is not already
            // present anywhere.
            if("env_variable_add".equalsIgnoreCase(mode)){

                // Adds the new variable to every existing environment
                BackgroundHelper backgroundHelper=new BackgroundHelper();
                // The duplicate check, the inserts and the dismiss all run inside this background
                // task.
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {


                        // Counts rows with this key in any environment. Any nonzero count is
                        // treated as a duplicate and only shows an error.
                        int count=AppDatabase.getInstance(RestController.getInstance()).restClientDao().getVariableCount(envKeyInput.getText().toString().trim());


                        // Only a key found in no environment is inserted.
                        if(count==0){


                            // Every existing environment name. This is the same list the adapter
                            // shows.
                            List<String> environments=AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentNames();

                            // Collected so all rows go to the database in one
                            // insertEnvironmentVariables call.
                            List<EnvironmentVariable> environmentVariables=new ArrayList<>();

                            // Creates one row per existing environment. With no environments, an
                            // empty list is inserted.
                            for(String env:environments)
                            {
                                // Each row takes the same trimmed key and value, and its
                                // environment name comes from the loop. No id is set.
                                EnvironmentVariable environmentVariable=new EnvironmentVariable();
                                environmentVariable.setValue(envValueInput.getText().toString().trim());
                                environmentVariable.setName(envKeyInput.getText().toString().trim());
                                environmentVariable.setState("NOT_SYNCED");
                                environmentVariable.setEnvironmentName(env);
                                environmentVariable.setTimeStamp(Calendar.getInstance().getTimeInMillis());
                                environmentVariables.add(environmentVariable);
                            }

                            // One batch insert. For example, environments "dev" and "prod" with
                            // key "TOKEN" produce two rows, one for each environment.
                            AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertEnvironmentVariables(environmentVariables);

                            // Uses one ENVIRONMENT_VARIABLE free count in a separate background
                            // task.
                            updateFeatureStatus("ENVIRONMENT_VARIABLE");

                            // The message and the analytics event go through executeCodeUi,
                            // separately from the background steps that follow.
                            backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                                @Override
                                public void threadCode() {
                                    Utility.getInstance().showToast(getString(R.string.environment_variable_has_been_added_successfully),getContext());
                                    Utility.getInstance().logEvent("ENV_DIALOG", "ADD_ENV_VAR_SUCCESS", new HashMap<>());
                                }
                            });
                            // The refresh event and dismiss run on the worker thread, so they can
                            // happen before the success message is shown.
                            Event event1 = new Event();
                            event1.setCode("REFRESH_VIEW");
                            EventBus.getDefault().post(event1);
                            // Closes the dialog after the refresh event is posted.
                            dismiss();

                        }else{
                            // A duplicate key only shows a message. The rows stay unchanged, and
                            // the dialog remains open for another try.
                            backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                                @Override
                                public void threadCode() {
                                    Utility.getInstance().showToast(getString(R.string.environment_variable_is_already_exist),getContext());
                                }
                            });

                        }

                    }
                });


            }
            else if(editingVariable==null){
                // Runs when the mode is not "env_variable_add" and no variable is being edited, so
                // a new environment or a new value is being created.
                BackgroundHelper backgroundHelper=new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {


                        // The trimmed key. It is read once here and reused for the count, update
                        // and insert checks below.
                        String existingEnvironmentVariable=envKeyInput.getText().toString().trim();
                        // A nonzero count for the typed environment name means the name is taken.
                        // Only an error is shown, and the dialog stays open.
                        int check=AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentCount(envNameInput.getText().toString().trim());

                        // The typed environment name already exists, so nothing is written.
                        if(check!=0) {
                           backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                               @Override
                               public void threadCode() {
                                   // The application instance is used as the message context.
                                   Utility.getInstance().showToast(getString(R.string.environment_is_already_exist_please_choose_another_name),RestController.getInstance());
                               }
                           });
                        }else{
                            // Counts rows with this key inside the typed environment.
                            check=AppDatabase.getInstance(RestController.getInstance()).restClientDao().countEnvironmentVariables(existingEnvironmentVariable,envNameInput.getText().toString().trim());
                            // A nonzero count means the key is already in that environment, so
                            // only its value is replaced.
                            if(check!=0)
                            {
                                // Arguments go in the order environment name, key, new value, then
                                // state.
                                AppDatabase.getInstance(RestController.getInstance()).restClientDao().updateVariableValue(envNameInput.getText().toString().trim(),existingEnvironmentVariable,envValueInput.getText().toString().trim(),"NOT_SYNCED");
                                backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                                    @Override
                                    public void threadCode() {
                                        // The "created" message string is shown here even though
                                        // an existing row's value was changed.
                                        Utility.getInstance().showToast(getString(R.string.environment_variable_has_been_created),RestController.getInstance()    );
                                    }
                                });
                                // The refresh and dismiss follow the update on the same background
                                // task.
                                Event event1=new Event();
                                event1.setCode("REFRESH_VIEW");
                                EventBus.getDefault().post(event1);
                                dismiss();

                            }else{

                                // A count of 0 means the key exists in no environment. The new
                                // environment gets a copy of every variable in the selected
                                // environment plus the new key, and then every older environment
                                // also gets the new key with the same value.
                                int count=AppDatabase.getInstance(RestController.getInstance()).restClientDao().getVariableCount(existingEnvironmentVariable);
                                // This list is read before the inserts below, so it holds only the
                                // environments that already existed. The new environment therefore
                                // gets the key once, not a second copy.
                                List<String> environments=AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentNames();
                                // The new key is in no environment yet, so every environment needs
                                // a row for it.
                                if(count==0)
                                {
                                    // The selected environment comes from the
                                    // "selected_environment" preference, with an empty default
                                    // when none is stored.
                                    String currentEnvName=Utility.getInstance().readPreference(RestController.getInstance(),"selected_environment","");

                                    // Every variable of the selected environment. These become the
                                    // starting set for the new environment.
                                    List<EnvironmentVariable> currentEnvironmentVariables=AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(currentEnvName);

                                    // Rows for the new environment: the copies first, then the new
                                    // key.
                                    List<EnvironmentVariable> newEnvironments=new ArrayList<>();

                                    for(EnvironmentVariable environmentVariable:currentEnvironmentVariables)
                                    {
                                        // Each copy gets the typed environment name, a fresh
                                        // timestamp and "NOT_SYNCED" state.
                                        newEnvironments.add(copyForNewEnvironment(environmentVariable));
                                    }
                                    // The new key and value for the new environment, built the
                                    // same way as the copies.
                                    EnvironmentVariable environmentVariable=new EnvironmentVariable();
                                    environmentVariable.setEnvironmentName(envNameInput.getText().toString().trim());
                                    environmentVariable.setName(envKeyInput.getText().toString().trim());
                                    environmentVariable.setValue(envValueInput.getText().toString().trim());
                                    environmentVariable.setTimeStamp(Calendar.getInstance().getTimeInMillis());
                                    environmentVariable.setState("NOT_SYNCED");
                                    newEnvironments.add(environmentVariable);

                                    // The whole new environment is inserted in one batch.
                                    AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertEnvironmentVariables(newEnvironments);

                                    // The new variable is also added to all the other environments
                                    List<EnvironmentVariable> otherOldExistingEnvironments=new ArrayList<>();
                                    // Example: environments "dev" and "prod" exist and "dev" is
                                    // selected with keys A and B. Creating "qa" with C=1 gives qa
                                    // the keys A, B and C, and gives dev and prod one C=1 row
                                    // each.
                                    for(String env:environments)
                                    {
                                        // Each copy takes the new key and value but the older
                                        // environment's name.
                                        otherOldExistingEnvironments.add(copyForEnvironment(environmentVariable,env));
                                    }
                                    // The second batch insert, made only after the new
                                    // environment's rows are in.
                                    AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertEnvironmentVariables(otherOldExistingEnvironments);


                                    // Both create branches show the same message and log
                                    // "ADD_ENV_SUCCESS".
                                    backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                                        @Override
                                        public void threadCode() {
                                            Utility.getInstance().showToast(getString(R.string.environment_variable_has_been_created),RestController.getInstance());
                                            Utility.getInstance().logEvent("ENV_DIALOG","ADD_ENV_SUCCESS",new HashMap<>());
                                        }
                                    });
                                    // Listeners reload after both batches have been inserted.
                                    Event event1=new Event();
                                    event1.setCode("REFRESH_VIEW");
                                    EventBus.getDefault().post(event1);
                                    dismiss();

                                    // The ENVIRONMENT free count is used only after the variables
                                    // are inserted and the dialog is dismissed. The update's UI
                                    // step uses getActivity().
                                    updateFeatureStatus("ENVIRONMENT");

                                }else{
                                    // The key already exists elsewhere. The selected environment
                                    // is copied without its row for this key, so the typed value
                                    // takes its place, and the other environments are left
                                    // unchanged.
                                    String currentEnvName=Utility.getInstance().readPreference(RestController.getInstance(),"selected_environment","");

                                    // Read again here because this branch builds its own list.
                                    List<EnvironmentVariable> currentEnvironmentVariables=AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(currentEnvName);

                                    List<EnvironmentVariable> newEnvironments=new ArrayList<>();

                                    // Copies every row except the one whose name matches the typed
                                    // key, which is replaced by the new row below.
                                    for(EnvironmentVariable environmentVariable1:currentEnvironmentVariables)
                                    {
                                       // This is a case-sensitive match, unlike the
                                       // equalsIgnoreCase check on the edit path, so a key
                                       // differing only in case is copied alongside the new one.
                                       if(!(envKeyInput.getText().toString().trim().equals(environmentVariable1.getName())))
                                       {
                                           // A copy of a different key goes into the new
                                           // environment unchanged.
                                           newEnvironments.add(copyForNewEnvironment(environmentVariable1));
                                       }
                                    }
                                    // The typed key and value replace the selected environment's
                                    // value for this key in the new environment.
                                    EnvironmentVariable environmentVariable=new EnvironmentVariable();
                                    environmentVariable.setEnvironmentName(envNameInput.getText().toString().trim());
                                    environmentVariable.setName(envKeyInput.getText().toString().trim());
                                    environmentVariable.setValue(envValueInput.getText().toString().trim());
                                    environmentVariable.setTimeStamp(Calendar.getInstance().getTimeInMillis());
                                    environmentVariable.setState("NOT_SYNCED");
                                    newEnvironments.add(environmentVariable);

                                    // Only the new environment's rows are inserted on this branch.
                                    AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertEnvironmentVariables(newEnvironments);


                                    // The message and analytics event are the same as in the
                                    // branch where the key was new.
                                    backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                                        @Override
                                        public void threadCode() {
                                            Utility.getInstance().showToast(getString(R.string.environment_variable_has_been_created),RestController.getInstance());
                                            Utility.getInstance().logEvent("ENV_DIALOG","ADD_ENV_SUCCESS",new HashMap<>());
                                        }
                                    });
                                    // The refresh is posted after the single insert.
                                    Event event1=new Event();
                                    event1.setCode("REFRESH_VIEW");
                                    EventBus.getDefault().post(event1);
                                    dismiss();
                                    // Uses up one ENVIRONMENT free count, as the other create
                                    // branch does.
                                    updateFeatureStatus("ENVIRONMENT");

                                }

                            }

                        }

                    }
                });

            }else{
                // Edit path, reached only when editingVariable was set from the arguments.
                BackgroundHelper backgroundHelper=new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        // The key is unchanged apart from letter case, so only this row is
                        // updated, by id. A change of case alone is written to this row only.
                        if(editingVariable.getName().equalsIgnoreCase(envKeyInput.getText().toString().trim())){
                            // Arguments go in the order new key, new value, current time, the
                            // edited row's id, then state.
                            AppDatabase.getInstance(RestController.getInstance()).restClientDao().updateVariableById(envKeyInput.getText().toString().trim(),envValueInput.getText().toString().trim(),Calendar.getInstance().getTimeInMillis(),editingVariable.getId(),"NOT_SYNCED");
                            Event event1=new Event();
                            event1.setCode("REFRESH_VIEW");
                            EventBus.getDefault().post(event1);
                            // Dismisses without a message, unlike the rename branch below.
                            dismiss();
                        }else{
                            // A rename goes ahead only when no variable has the new key yet.
                            int check=AppDatabase.getInstance(RestController.getInstance()).restClientDao().getVariableCount(envKeyInput.getText().toString().trim());

                            // getVariableCount checks every environment, so a key used anywhere
                            // blocks the rename.
                            if(check!=0) {
                                backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                                    @Override
                                    public void threadCode() {
                                        // The dialog stays open so another name can be chosen.
                                        Utility.getInstance().showToast(getString(R.string.environment_variable_is_already_exist_please_choose_another_name),RestController.getInstance());

                                    }
                                });
                            }else{
                                // The row is updated by id first, and then renameVariable is given
                                // the old and new key with "NOT_SYNCED" state.
                                AppDatabase.getInstance(RestController.getInstance()).restClientDao().updateVariableById(envKeyInput.getText().toString().trim(),envValueInput.getText().toString().trim(),Calendar.getInstance().getTimeInMillis(),editingVariable.getId(),"NOT_SYNCED");
                                // Called with the old key, the new key and "NOT_SYNCED", after the
                                // edited row has already taken the new key.
                                AppDatabase.getInstance(RestController.getInstance()).restClientDao().renameVariable(editingVariable.getName(),envKeyInput.getText().toString().trim(),"NOT_SYNCED");
                                backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                                    @Override
                                    public void threadCode() {
                                        Utility.getInstance().showToast(getString(R.string.environment_variable_has_been_updated),RestController.getInstance());

                                    }
                                });
                                Event event1=new Event();
                                event1.setCode("REFRESH_VIEW");
                                EventBus.getDefault().post(event1);
                                // The dialog closes after the refresh event is posted.
                                dismiss();
                            }

                        }
                    }
                });

            }


        }

    }

    @Override
    public void onClick(View v) {
        // Only buttonAdd is registered with this listener.
        switch (v.getId()) {
            // The only click handled. Any other view id does nothing.
            case R.id.buttonAdd:
                saveVariable();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base DialogFragment builds the dialog, and only its window features are changed.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before content is added to the window, which is why it is
        // done here, before the view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The dialog has no title bar. Its content comes from onCreateView.
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        return inflater.inflate(R.layout.fragment_environment_dialog, container, false);
    }


    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null, for example when the fragment is shown embedded rather than
        // as a dialog, so the check avoids touching a missing window.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the dialog as wide as the screen, with its height following the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loadArguments touches them, and the adapter exists only after
        // loadArguments, so setAdapter comes last.
        bindViews(view);
        loadArguments();

        // The list's own size does not change with the number of names.
        recyclerView.setHasFixedSize(true);

        // The environment names scroll horizontally, and the adapter is given the name field.
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);

        // Horizontal, and not reversed.
        recyclerView.setLayoutManager(layoutManager);
        // The default animator plays the standard animations when items change.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Attached last because the adapter is created in loadArguments.
        recyclerView.setAdapter(adapter);

    }
}
