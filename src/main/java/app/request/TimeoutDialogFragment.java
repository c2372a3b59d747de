/*
 * Lets the user step one setting (a connection, read or write timeout in seconds, or the maximum
 * tab count) and store it in the "REST" settings row. When the view is created, initViews loads
 * the row and shows the current number; plus and minus taps change the in-memory value within
 * fixed bounds. Save writes that value back, posts an UPDATE_SETTINGS event and closes the dialog.
 * The key survives recreation through the saved instance state.
 */
package app.request;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Event;
import com.app.restclient.models.Settings;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;

import org.greenrobot.eventbus.EventBus;

/**
 * Dialog for stepping one numeric setting up or down and saving it. setType must be called
 * before the view is created, because loading the stored value switches on the key.
 */
public class TimeoutDialogFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView textViewPlus;
    private TextView textViewMinus;
    private TextView textViewTimeout;
    private TextView textViewTitle;
    private RelativeLayout relativeLayoutCount;
    private Button saveButton;
    private Button cancelButton;
    /**
     * Selects which setting is edited, as CONNECTION, READ, WRITE or MAX_TAB_LIMIT; it must be
     * non-null whenever either switch on it runs, since a switch on a null String throws
     * NullPointerException.
     */
    private String settingKey;
    /**
     * Working copy of the setting, shared by the load, the step buttons and the save; it stays 0
     * if no settings row exists or the key matches no case.
     */
    private int value = 0;

    /**
     * Dismisses timeout dialog fragment
     */
    private void dismissDialog(){
        try {
            // Dismissing is skipped when the fragment has no activity or the activity is
            // finishing, and the state-loss variant avoids the exception a normal dismiss throws
            // once state has been saved.
            if(getActivity()!=null){
                if(!getActivity().isFinishing()){
                    dismissAllowingStateLoss();
                }
            }
        } catch (Exception e){
            Logger.logException(new Exception("Exception in TimeoutDialogFragment dismissDialog method", e));
        }
    }

    /**
     * Sets listeners
     */
    private void setListeners() {
        textViewMinus.setOnClickListener(this);
        textViewPlus.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Initializes views
     */
    private void initViews() {

        relativeLayoutCount = rootView.findViewById(R.id.relativeLayoutCount);
        textViewMinus = rootView.findViewById(R.id.textViewMinus);
        textViewPlus = rootView.findViewById(R.id.textViewPlus);
        textViewTimeout = rootView.findViewById(R.id.textViewTimeout);
        saveButton = rootView.findViewById(R.id.buttonSave);
        cancelButton = rootView.findViewById(R.id.buttonCancel);
        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        relativeLayoutCount.setBackgroundDrawable(Utility.getInstance().createBackgroundDrawable(getContext(),
                R.color.text_icons, R.color.color_DDDDDD));

        // The database read goes through BackgroundHelper.executeCode, and the view updates are
        // passed separately to executeCodeUi with the activity rather than done inside the read.
        new BackgroundHelper().executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                final Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                // With no stored row nothing is updated, leaving the layout's default texts and
                // value at 0.
                if(settings!=null){
                    new BackgroundHelper().executeCodeUi(getActivity(), new ThreadHelper() {
                        @Override
                        public void threadCode() {
                            // Each case copies the stored number into value before showing it, so
                            // stepping starts from the saved setting; for example a stored read
                            // timeout of 30 shows "30 seconds" under "Read Timeout".
                            switch (settingKey){

                                case "CONNECTION":
                                    value = settings.getConnectionTimeout();
                                    textViewTimeout.setText(String.format("%s seconds", settings.getConnectionTimeout()));
                                    textViewTitle.setText("Connection Timeout");
                                    break;

                                case "READ":
                                    value = settings.getReadTimeout();
                                    textViewTimeout.setText(String.format("%s seconds", settings.getReadTimeout()));
                                    textViewTitle.setText("Read Timeout");
                                    break;

                                case "WRITE":
                                    value = settings.getWriteTimeout();
                                    textViewTimeout.setText(String.format("%s seconds", settings.getWriteTimeout()));
                                    textViewTitle.setText("Write Timeout");
                                    break;

                                case "MAX_TAB_LIMIT":
                                    value = settings.getMaxTabLimit();
                                    textViewTimeout.setText(String.format("%s Tabs", settings.getMaxTabLimit()));
                                    textViewTitle.setText("Max Tab Limit");
                                    break;
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.textViewMinus:
                // Minus never takes the value below 2: from 3 it drops to 2, and at 2 it stays 2;
                // a value already below 2 is left as is.
                if(value > 2){
                    --value;
                }
                if("MAX_TAB_LIMIT".equalsIgnoreCase(settingKey)){
                    textViewTimeout.setText(String.format("%s Tabs", value));
                } else {
                    textViewTimeout.setText(String.format("%s seconds", value));
                }
                break;

            case R.id.textViewPlus:
                if("MAX_TAB_LIMIT".equalsIgnoreCase(settingKey)){
                    // The tab limit stops at 30: 29 becomes 30, and a further tap leaves 30.
                    if(value != 30){
                        ++value;
                    }
                    textViewTimeout.setText(String.format("%s Tabs", value));
                } else {
                    // Timeouts stop at 600 seconds the same way.
                    if(value != 600){
                        ++value;
                    }
                    textViewTimeout.setText(String.format("%s seconds", value));
                }
                break;

            case R.id.buttonSave:
                new BackgroundHelper().executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        // The row is read again at save time rather than reusing the one loaded
                        // for display; only the field chosen by settingKey changes before the
                        // whole row goes to insertSettings.
                        Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                        if(settings!=null){
                            switch (settingKey){

                                case "CONNECTION":
                                    settings.setConnectionTimeout(value);
                                    break;

                                case "READ":
                                    settings.setReadTimeout(value);
                                    break;

                                case "WRITE":
                                    settings.setWriteTimeout(value);
                                    break;

                                case "MAX_TAB_LIMIT":
                                    settings.setMaxTabLimit(value);
                                    break;
                            }
                            AppDatabase.getInstance(RestController.getInstance()).settingsDao().insertSettings(settings);
                            Utility.getInstance().onSettingsChanged();
                        }
                        // The event is posted and the dialog dismissed even when no row exists, in
                        // which case nothing was stored.
                        Event event = new Event();
                        event.setCode("UPDATE_SETTINGS");
                        EventBus.getDefault().post(event);
                        dismissDialog();
                    }
                });
                // The toast is shown as soon as the save task has been handed off, without waiting
                // for it to finish.
                Utility.getInstance().showToast(getString(R.string.settings_updated_successfully), getContext());
                break;

            case R.id.buttonCancel:
                dismissDialog();
                break;
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window's title bar is removed so only the inflated layout is shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        rootView = inflater.inflate(R.layout.fragment_timeout_dialog, container, false);
        // A dialog the framework recreates gets its key back from the saved state.
        if (savedInstanceState != null) {
            settingKey = savedInstanceState.getString("setting_key");
        }
        // Views are looked up before listeners are attached, since setListeners uses the fields
        // initViews fills.
        initViews();
        setListeners();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the key lets onCreateView restore it after the framework recreates the fragment
        // without calling setType.
        outState.putString("setting_key", settingKey);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, so the layout call is
        // skipped then.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The dialog fills the screen width and sizes its height to its content.
            dialog.getWindow().setLayout(width, height);
        }
    }


    /**
     * Stores the key read by both switches; it is not checked against the four known keys.
     */
    public void setType(String settingKey) {
        this.settingKey = settingKey;
    }
}
