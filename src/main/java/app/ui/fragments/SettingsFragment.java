/*
 * Shows and edits one stored Settings row, keyed "REST", and copies most of its values into static
 * fields on AppConstants that other code reads. onCreateView inflates the layout, binds the views
 * and attaches the listeners, then replays any pending request to open environments. onResume, and
 * each "UPDATE_SETTINGS" event from the EventBus, reload the row off the main thread and refresh
 * the views on the UI thread. Each switch change logs an analytics event, updates the matching
 * AppConstants value and writes the row back before calling Utility.onSettingsChanged. Two radio
 * groups together pick a history-deletion period that is saved as a string. The clickable rows
 * open timeout dialogs or the header and environment screens, or clear the app's default shared
 * preferences.
 */
package app.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Event;
import com.app.restclient.models.Settings;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.ui.login.LoginActivity;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Utility;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.request.TimeoutDialogFragment;

/**
 * Implements OnClickListener so that one onClick handles every clickable row. The host activity
 * must be a MainActivity, because bindViews and onClick cast getActivity() to it.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private LinearLayout timeoutLayout;
    private LinearLayout readTimeoutLayout;
    private LinearLayout writeTimeoutLayout;
    private LinearLayout clearCookieLayout;
    private LinearLayout changeHeaderLayout;
    private LinearLayout environmentLayout;
    private LinearLayout maxTabLayout;
    private RadioGroup firstRadioGroup;
    private RadioGroup secondRadioGroup;
    private RadioButton dailyRadioButton;
    private RadioButton weekRadioButton;
    private RadioButton monthRadioButton;
    private RadioButton neverRadioButton;
    private TextView timeoutTextView;
    private TextView readTimeoutTextView;
    private TextView writeTimeoutTextView;
    /**
     * The layout inflated in onCreateView. bindViews looks up every view inside it, so this must
     * be set before bindViews runs.
     */
    private View rootView;
    /**
     * Resource id of the last real pick in either radio group, read later by saveDeleteHistory on
     * a background thread. It starts as the Never button until a group reports a selection other
     * than -1.
     */
    private int selectedHistoryRadioId;
    private Switch sslSwitch;
    private Switch responseSwitch;
    private Switch basicAuthSwitch;
    private Switch bearerSwitch;
    private Switch queryParamSwitch;
    private Switch headerSwitch;
    private Switch emptyBodySwitch;
    private Switch redirectSwitch;
    // Guards against the two radio groups re-triggering each other while one is cleared
    private boolean radioListenerEnabled = true;

    public SettingsFragment() {
        selectedHistoryRadioId = R.id.radioButtonNever;
    }

    /**
     * Replays a pending request to open environments. When the arguments carry "bundle_key", it
     * simulates a tap on the environment row, which runs onClick. It must run after bindViews and
     * setupListeners, otherwise environmentLayout is null or has no listener to receive the click.
     */
    private void handleArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("bundle_key")) {
                environmentLayout.performClick();
            }
        }
    }

    /**
     * Reloads the "REST" Settings row and pushes its values into the views and into the
     * AppConstants statics. It is called from onResume and on each UPDATE_SETTINGS event.
     */
    private void loadSettings() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, and the views are touched only inside runOnUiThread. A
                // missing "REST" row, or a screen already left, leaves every view and global
                // unchanged.
                final Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                if (settings != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each timeout is shown as stored in the row; for example, a
                            // connection timeout of 30 shows "After 30 Seconds".
                            timeoutTextView.setText(String.format("After %s Seconds", settings.getConnectionTimeout()));
                            readTimeoutTextView.setText(String.format("After %s Seconds", settings.getReadTimeout()));
                            writeTimeoutTextView.setText(String.format("After %s Seconds", settings.getWriteTimeout()));

                            // Checks the radio button that matches the stored period string. A
                            // value outside these four cases leaves both groups as they were.
                            switch (settings.getDeleteHistory()) {
                                case "DAILY":
                                    dailyRadioButton.setChecked(true);
                                    break;
                                case "WEEK":
                                    weekRadioButton.setChecked(true);
                                    break;
                                case "MONTH":
                                    monthRadioButton.setChecked(true);
                                    break;
                                case "NEVER":
                                    neverRadioButton.setChecked(true);
                                    break;
                            }

                            sslSwitch.setChecked(settings.isToggleSSL());
                            // The SSL and response flags go both to their switch and to
                            // AppConstants, so code that reads the statics sees the stored value
                            // even if no switch is touched.
                            AppConstants.toggleSSL = settings.isToggleSSL();

                            responseSwitch.setChecked(settings.isToggleApiResponse());
                            AppConstants.toggleApiResponse = settings.isToggleApiResponse();

                            // The validation map from the row is stored in AppConstants. The
                            // validation switch listeners later put their keys into
                            // AppConstants.validation and save that whole map back with
                            // setValidation.
                            AppConstants.validation = settings.getValidation();
                            AppConstants.requestRedirect = settings.isRequestRedirect();

                            // Each lookup yields a Boolean, and an absent key gives null, which
                            // leaves the switch off. For example, a map that holds only
                            // empty_header_value=true turns on headerSwitch alone and leaves the
                            // other four validation switches off.
                            basicAuthSwitch.setChecked(AppConstants.validation.get("empty_basic_auth_value") != null ? AppConstants.validation.get("empty_basic_auth_value") : false);
                            bearerSwitch.setChecked(AppConstants.validation.get("empty_bearer_auth_value") != null ? AppConstants.validation.get("empty_bearer_auth_value") : false);
                            emptyBodySwitch.setChecked(AppConstants.validation.get("empty_body_as_text") != null ? AppConstants.validation.get("empty_body_as_text") : false);
                            queryParamSwitch.setChecked(AppConstants.validation.get("empty_query_param_value") != null ? AppConstants.validation.get("empty_query_param_value") : false);
                            headerSwitch.setChecked(AppConstants.validation.get("empty_header_value") != null ? AppConstants.validation.get("empty_header_value") : false);
                            redirectSwitch.setChecked(AppConstants.requestRedirect);
                        }
                    });
                }
            }
        });
    }

    /**
     * Wires every listener. All row clicks go to onClick, the two radio groups share one history
     * choice, and each switch saves its own flag.
     */
    private void setupListeners() {

        timeoutLayout.setOnClickListener(this);
        writeTimeoutLayout.setOnClickListener(this);
        readTimeoutLayout.setOnClickListener(this);
        clearCookieLayout.setOnClickListener(this);
        changeHeaderLayout.setOnClickListener(this);
        environmentLayout.setOnClickListener(this);
        maxTabLayout.setOnClickListener(this);
        // The two groups act as one set of four history options. When a button is picked here, the
        // flag is cleared before clearCheck runs on the other group. That clear reports -1 to the
        // other listener, which skips the save and only resets the flag. For example, tapping a
        // button here while one in the other group is checked unchecks that one, stores the new id
        // and saves once.
        firstRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId != -1) {
                    if (radioListenerEnabled) {
                        radioListenerEnabled = false;
                        secondRadioGroup.clearCheck();
                        selectedHistoryRadioId = checkedId;
                        saveDeleteHistory();
                    }
                }
                // The reset runs on every call, including the -1 call that clearCheck causes, so
                // the next real pick by the user is handled.
                radioListenerEnabled = true;
            }
        });
        // Mirror of the first group's listener, with the roles of the two groups swapped.
        secondRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId != -1) {
                    if (radioListenerEnabled) {
                        radioListenerEnabled = false;
                        firstRadioGroup.clearCheck();
                        selectedHistoryRadioId = checkedId;
                        saveDeleteHistory();
                    }
                }
                radioListenerEnabled = true;
            }
        });

        // Every switch follows the same steps. It logs an analytics event whose STATUS is "true"
        // or "false". Then, inside BackgroundHelper.executeCode, it sets the matching AppConstants
        // value and reloads the "REST" row. Only if the row exists does it store the new value,
        // insert the row and call onSettingsChanged.
        sslSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Map<String, String> map = new HashMap<>();
                map.put("STATUS", String.valueOf(isChecked));
                Utility.getInstance().logEvent("SETTINGS", "SETTINGS_SSL", map);
                BackgroundHelper backgroundHelper = new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        AppConstants.toggleSSL = isChecked;
                        Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                        // A missing row skips both the write and the change notice. The static set
                        // just above still holds the new value, so the flag lives only in memory
                        // until a row exists.
                        if (settings != null) {
                            settings.setToggleSSL(isChecked);
                            AppDatabase.getInstance(RestController.getInstance()).settingsDao().insertSettings(settings);
                            Utility.getInstance().onSettingsChanged();
                        }
                    }
                });

            }
        });

        // Same steps as the SSL switch, for the stored API-response flag, logged as
        // SETTINGS_RESPONSE_OFFLINE.
        responseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Map<String, String> map = new HashMap<>();
                map.put("STATUS", String.valueOf(isChecked));
                Utility.getInstance().logEvent("SETTINGS", "SETTINGS_RESPONSE_OFFLINE", map);
                BackgroundHelper backgroundHelper = new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        AppConstants.toggleApiResponse = isChecked;
                        Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                        if (settings != null) {
                            settings.setToggleApiResponse(isChecked);
                            AppDatabase.getInstance(RestController.getInstance()).settingsDao().insertSettings(settings);
                            Utility.getInstance().onSettingsChanged();
                        }
                    }
                });

            }
        });

        // This switch and the next four differ only in the key they put into
        // AppConstants.validation; here it is empty_bearer_auth_value. Each one saves the whole
        // map, including keys set by the other switches, so they must all share the same
        // AppConstants.validation object.
        bearerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Map<String, String> map = new HashMap<>();
                map.put("STATUS", String.valueOf(isChecked));
                Utility.getInstance().logEvent("SETTINGS", "SETTINGS_BEARER", map);
                BackgroundHelper backgroundHelper = new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        AppConstants.validation.put("empty_bearer_auth_value", isChecked);
                        Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                        if (settings != null) {
                            settings.setValidation(AppConstants.validation);
                            AppDatabase.getInstance(RestController.getInstance()).settingsDao().insertSettings(settings);
                            Utility.getInstance().onSettingsChanged();
                        }
                    }
                });

            }
        });

        basicAuthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Map<String, String> map = new HashMap<>();
                map.put("STATUS", String.valueOf(isChecked));
                Utility.getInstance().logEvent("SETTINGS", "SETTINGS_BASIC_AUTH", map);
                BackgroundHelper backgroundHelper = new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        AppConstants.validation.put("empty_basic_auth_value", isChecked);
                        Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                        if (settings != null) {
                            settings.setValidation(AppConstants.validation);
                            AppDatabase.getInstance(RestController.getInstance()).settingsDao().insertSettings(settings);
                            Utility.getInstance().onSettingsChanged();
                        }
                    }
                });

            }
        });

        queryParamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Map<String, String> map = new HashMap<>();
                map.put("STATUS", String.valueOf(isChecked));
                Utility.getInstance().logEvent("SETTINGS", "SETTINGS_QUERY_PARAM", map);
                BackgroundHelper backgroundHelper = new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        AppConstants.validation.put("empty_query_param_value", isChecked);
                        Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                        if (settings != null) {
                            settings.setValidation(AppConstants.validation);
                            AppDatabase.getInstance(RestController.getInstance()).settingsDao().insertSettings(settings);
                            Utility.getInstance().onSettingsChanged();
                        }
                    }
                });

            }
        });

        headerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Map<String, String> map = new HashMap<>();
                map.put("STATUS", String.valueOf(isChecked));
                Utility.getInstance().logEvent("SETTINGS", "SETTINGS_HEADERS", map);
                BackgroundHelper backgroundHelper = new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        AppConstants.validation.put("empty_header_value", isChecked);
                        Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                        if (settings != null) {
                            settings.setValidation(AppConstants.validation);
                            AppDatabase.getInstance(RestController.getInstance()).settingsDao().insertSettings(settings);
                            Utility.getInstance().onSettingsChanged();
                        }
                    }
                });

            }
        });

        emptyBodySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Map<String, String> map = new HashMap<>();
                map.put("STATUS", String.valueOf(isChecked));
                Utility.getInstance().logEvent("SETTINGS", "SETTINGS_EMPTY_BODY", map);
                BackgroundHelper backgroundHelper = new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        AppConstants.validation.put("empty_body_as_text", isChecked);
                        Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                        if (settings != null) {
                            settings.setValidation(AppConstants.validation);
                            AppDatabase.getInstance(RestController.getInstance()).settingsDao().insertSettings(settings);
                            Utility.getInstance().onSettingsChanged();
                        }
                    }
                });

            }
        });

        // Redirect has its own field on the row, set through setRequestRedirect, rather than a
        // validation key, and it mirrors AppConstants.requestRedirect.
        redirectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Map<String, String> map = new HashMap<>();
                map.put("STATUS", String.valueOf(isChecked));
                Utility.getInstance().logEvent("SETTINGS", "SETTINGS_REQUEST_REDIRECT", map);
                BackgroundHelper backgroundHelper = new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        AppConstants.requestRedirect = isChecked;
                        Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                        if (settings != null) {
                            settings.setRequestRedirect(isChecked);
                            AppDatabase.getInstance(RestController.getInstance()).settingsDao().insertSettings(settings);
                            Utility.getInstance().onSettingsChanged();
                        }
                    }
                });

            }
        });

    }

    /**
     * Looks up every view in rootView, so onCreateView must set rootView first. It also sets the
     * action bar title through MainActivity and turns on the options menu, which is what makes
     * onPrepareOptionsMenu run.
     */
    private void bindViews() {
        maxTabLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutMaxTab);
        changeHeaderLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutChangeHeader);
        environmentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutEnvironment);
        emptyBodySwitch = (Switch) rootView.findViewById(R.id.emptyBodySwitch);
        headerSwitch = (Switch) rootView.findViewById(R.id.headerSwitch);
        redirectSwitch = (Switch) rootView.findViewById(R.id.redirectSwitch);
        queryParamSwitch = (Switch) rootView.findViewById(R.id.querySwitch);
        basicAuthSwitch = (Switch) rootView.findViewById(R.id.basicSwitch);
        responseSwitch = (Switch) rootView.findViewById(R.id.responseSwitch);
        bearerSwitch = (Switch) rootView.findViewById(R.id.bearerSwitch);
        sslSwitch = (Switch) rootView.findViewById(R.id.sslSwitch);
        firstRadioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupFirst);
        secondRadioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupSecond);
        dailyRadioButton = (RadioButton) rootView.findViewById(R.id.radioButtonDaily);
        weekRadioButton = (RadioButton) rootView.findViewById(R.id.radioButtonWeek);
        monthRadioButton = (RadioButton) rootView.findViewById(R.id.radioButtonMonth);
        neverRadioButton = (RadioButton) rootView.findViewById(R.id.radioButtonNever);
        timeoutLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutTimeout);
        writeTimeoutLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutWriteTimeout);
        readTimeoutLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutReadTimeout);
        clearCookieLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutClearCookie);
        timeoutTextView = (TextView) rootView.findViewById(R.id.textViewTimeout);
        writeTimeoutTextView = (TextView) rootView.findViewById(R.id.textViewWriteTimeout);
        readTimeoutTextView = (TextView) rootView.findViewById(R.id.textViewReadTimeout);
        ((MainActivity) getActivity()).setActionBarTitle("Settings");
        setHasOptionsMenu(true);
    }

    /**
     * Saves the history period chosen in the radio groups. selectedHistoryRadioId is read when the
     * background task runs, not when it is posted, and is mapped to DAILY, WEEK, MONTH or NEVER.
     * An id that matches none keeps the row's old value, but the row is still re-inserted and
     * onSettingsChanged is still called. Without a "REST" row nothing happens.
     */
    public void saveDeleteHistory() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Settings settings = AppDatabase.getInstance(RestController.getInstance()).settingsDao().getSettings("REST");
                if (settings != null) {
                    if (selectedHistoryRadioId == R.id.radioButtonDaily) {
                        settings.setDeleteHistory("DAILY");
                    } else if (selectedHistoryRadioId == R.id.radioButtonMonth) {
                        settings.setDeleteHistory("MONTH");
                    } else if (selectedHistoryRadioId == R.id.radioButtonWeek) {
                        settings.setDeleteHistory("WEEK");
                    } else if (selectedHistoryRadioId == R.id.radioButtonNever) {
                        settings.setDeleteHistory("NEVER");
                    }
                    AppDatabase.getInstance(RestController.getInstance()).settingsDao().insertSettings(settings);
                    Utility.getInstance().onSettingsChanged();
                }
            }
        });
    }


    /**
     * Dispatches on the id of the clicked view. Ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayoutChangeHeader:
                ((MainActivity) getActivity())
                        .openFragment(new HeaderFragment(), true, false);
                break;
            case R.id.linearLayoutMaxTab:
                // The four dialogs use one class and differ only by the type string passed to
                // setType: MAX_TAB_LIMIT here, then CONNECTION, WRITE and READ. Each is shown
                // under the class name as its tag and logs its own open event with an empty
                // parameter map.
                TimeoutDialogFragment timeoutDialogFragmentMax = new TimeoutDialogFragment();
                timeoutDialogFragmentMax.setType("MAX_TAB_LIMIT");
                timeoutDialogFragmentMax.show(getFragmentManager(), TimeoutDialogFragment.class.getName());
                Utility.getInstance().logEvent("TIMEOUT_DIALOG_MAX_TAB", "TIMEOUT_DIALOG_MAX_TAB_OPEN", new HashMap<String, String>());
                break;
            case R.id.linearLayoutTimeout:

                TimeoutDialogFragment timeoutDialogFragment = new TimeoutDialogFragment();
                timeoutDialogFragment.setType("CONNECTION");
                timeoutDialogFragment.show(getFragmentManager(), TimeoutDialogFragment.class.getName());
                Utility.getInstance().logEvent("TIMEOUT_DIALOG_CONNECTION", "TIMEOUT_DIALOG_CONNECTION_OPEN", new HashMap<String, String>());
                break;
            case R.id.linearLayoutWriteTimeout:

                TimeoutDialogFragment writeTimeoutDialog = new TimeoutDialogFragment();
                writeTimeoutDialog.setType("WRITE");
                writeTimeoutDialog.show(getFragmentManager(), TimeoutDialogFragment.class.getName());
                Utility.getInstance().logEvent("TIMEOUT_DIALOG_WRITE", "TIMEOUT_DIALOG_WRITE_OPEN", new HashMap<String, String>());
                break;
            case R.id.linearLayoutReadTimeout:
                TimeoutDialogFragment readTimeoutDialog = new TimeoutDialogFragment();
                readTimeoutDialog.setType("READ");
                readTimeoutDialog.show(getFragmentManager(), TimeoutDialogFragment.class.getName());
                Utility.getInstance().logEvent("TIMEOUT_DIALOG_READ", "TIMEOUT_DIALOG_READ_OPEN", new HashMap<String, String>());
                break;
            case R.id.linearLayoutClearCookie:
                // clear() empties the app's whole default SharedPreferences file, not only cookie
                // entries, and apply() writes it asynchronously. The toast is shown straight away,
                // without waiting for the write.
                PreferenceManager.getDefaultSharedPreferences(RestController.getInstance()).edit().clear().apply();
                Utility.getInstance().showToast(getString(R.string.cookies_has_been_cleared), RestController.getInstance());
                break;
            case R.id.linearLayoutEnvironment:
                // With no signed-in Firebase user, the login screen opens with a slide-up
                // animation and this screen stays where it is. Otherwise the environments screen
                // opens through MainActivity.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_up_anim, R.anim.no_anim);
                } else {
                    // Replacing the arguments with an empty Bundle drops "bundle_key", so
                    // handleArguments does not open environments again when this fragment's view
                    // is recreated.
                    setArguments(new Bundle());
                    ((MainActivity) getActivity()).openFragment(new EnvironmentFragment(), true, false);
                }
                break;

        }
    }

    /**
     * The order matters here. Views are bound before listeners are attached, and handleArguments
     * runs last so that its simulated click reaches a listener that is already in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        bindViews();
        setupListeners();
        Utility.getInstance().logEvent("SETTINGS", "SETTINGS_OPEN", new HashMap<String, String>());
        handleArguments();
        return rootView;
    }

    /**
     * Delivered on the main thread, and only while the fragment is registered between onStart and
     * onStop. An event whose code equals UPDATE_SETTINGS in any letter case triggers a reload; any
     * other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.getCode().equalsIgnoreCase("UPDATE_SETTINGS")) {
            loadSettings();
        }
    }

    /**
     * Hides seven action items that belong to other screens. The host menu must contain each of
     * these ids, because findItem returning null would throw here.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_reset).setVisible(false);
        menu.findItem(R.id.action_collection).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_postman).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_reset_header).setVisible(false);
        menu.findItem(R.id.action_add_env_var).setVisible(false);

    }

    /**
     * Reloads each time the screen comes back to the foreground, so it shows values that were
     * stored while it was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSettings();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so UPDATE_SETTINGS events sent while the
        // fragment is stopped are missed. The reload in onResume picks up any such change once the
        // screen returns.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
