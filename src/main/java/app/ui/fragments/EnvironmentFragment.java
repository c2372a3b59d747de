/*
 * Shows saved environments as a horizontal list and the variables of one environment as a vertical
 * list, and lets the user add a variable once that feature is unlocked. Data loads follow one
 * pattern: BackgroundHelper.executeCode runs the database reads off the UI thread, then
 * executeCodeUi hands the results to an adapter. The lifecycle fixes the order: onAttach locks the
 * drawer, onViewCreated finds the views, onActivityCreated builds both adapters before
 * loadEnvironments fills them, and onDetach unlocks the drawer. Between onStart and onStop,
 * EventBus events add a variable, reload one environment's variables or reload everything.
 */
package app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EnvironmentAdapter;
import app.adapters.EnvironmentVariableAdapter;
import app.dialog.EnvironmentDialog;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Event;
import com.app.restclient.models.Feature;
import com.app.restclient.models.FeatureStatus;
import com.app.restclient.models.Header;
import com.app.restclient.models.PremiumFeature;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnvironmentFragment extends Fragment implements View.OnClickListener {

    /**
     * Vertical list of variables, found in onViewCreated and given variableAdapter in
     * onActivityCreated.
     */
    private RecyclerView recyclerView;
    /**
     * Horizontal list of environment names, backed by environmentAdapter.
     */
    private RecyclerView environmentRecyclerView;
    /**
     * Holds both lists; updateEmptyState shows either this layout or emptyTextView, never both at
     * once.
     */
    private LinearLayout dataLayout;

    private TextView emptyTextView;
    private TextView addEnvButton;

    /**
     * Set in onActivityCreated and used by the event handlers and load callbacks; events can reach
     * them only after onStart, which follows onActivityCreated.
     */
    private EnvironmentVariableAdapter variableAdapter;
    private EnvironmentAdapter environmentAdapter;

    /**
     * Locks the drawer closed and swaps the drawer icon for an up arrow that calls onBackPressed,
     * or undoes all of that when shouldLock is false. It does nothing while detached, while the
     * activity is finishing, or when the drawer layout or toggle is absent. The host must be
     * MainActivity, since every step casts to it.
     */
    public void setDrawerLocked(boolean shouldLock) {
        if (getActivity() != null && !getActivity().isFinishing() && ((MainActivity) getActivity()).getDrawerLayout() != null && ((MainActivity) getActivity()).getDrawerToggle() != null) {
            if (shouldLock) {
                ((MainActivity) getActivity()).getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                ((MainActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
                ((MainActivity) getActivity()).getDrawerToggle().setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).onBackPressed();
                    }
                });
                ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                ((MainActivity) getActivity()).getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                ((MainActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);
                ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((MainActivity) getActivity()).getDrawerToggle().setToolbarNavigationClickListener(null);
                ((MainActivity) getActivity()).getDrawerToggle().syncState();
            }
        }
    }

    /**
     * Runs after onViewCreated, so both list views are already found here. Both adapters are built
     * before loadEnvironments is called, because its UI callback updates both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).setActionBarTitle("Env Variables");
        setHasOptionsMenu(true);

        // Adapter changes do not change the list's own size, so RecyclerView can skip resizing the
        // container.
        environmentRecyclerView.setHasFixedSize(true);

        //for horizontal list
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        environmentRecyclerView.setLayoutManager(linearLayoutManager);
        environmentRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //create an adapter
        environmentAdapter = new EnvironmentAdapter(AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentNames(), 1, this);
        // The first names are read from the database on the calling thread; loadEnvironments later
        // replaces them through updateItems.
        environmentRecyclerView.setAdapter(environmentAdapter);

        recyclerView.setHasFixedSize(true);

        //for vertical list
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //create an adapter
        variableAdapter = new EnvironmentVariableAdapter(this);
        // This adapter starts without data; loadEnvironments supplies the first list.
        recyclerView.setAdapter(variableAdapter);
        loadEnvironments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Called before the view exists; the drawer stays locked for as long as this fragment is
        // attached.
        setDrawerLocked(true);
    }

    @Override
    public void onClick(View view) {
        // Only the add button is routed here, through bindAddButton; other ids are ignored.
        if (view.getId() == R.id.textViewAddEnv) {
            Utility.getInstance().logEvent("ENV", "ENV_VAR_ADD", new HashMap<>());
            // The event is logged before the unlock check, so it is recorded even when the dialog
            // is refused.
            openAddVariableDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_environment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Undoes the lock set in onAttach.
        setDrawerLocked(false);
    }

    /**
     * EventBus delivers on the main thread. With a header, the event is dispatched by code:
     * "env_variable" stores a new variable and "UPDATE_ADAPTER" shows the variables of the
     * environment named by the header key. Any other code with a header only refreshes the empty
     * state. Without a header, only "REFRESH_VIEW" acts, and it reloads both lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event != null && event.getHeader() != null) {
            // Saves the header's key and value as a new variable of the shown environment (chosen
            // as loadEnvironments chooses it), stamped with the current time. It then shows that
            // environment's variables.
            if ("env_variable".equalsIgnoreCase(event.getCode())) {
                final Header header = event.getHeader();

                final BackgroundHelper backgroundHelper = new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        String environmentName = Utility.getInstance().readPreference(RestController.getInstance(), "selected_environment", "");
                        // Falls back when the stored choice is not among the saved environments,
                        // which includes the empty default. Example: preference "staging" with
                        // saved names ["dev", "prod"] uses getSelectedEnvironment instead.
                        if (!AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentNames().contains(environmentName)) {
                            environmentName = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getSelectedEnvironment();
                        }
                        EnvironmentVariable environmentVariable = new EnvironmentVariable();
                        environmentVariable.setEnvironmentName(environmentName);
                        environmentVariable.setName(header.getKey());
                        environmentVariable.setValue(header.getValue());
                        // Milliseconds since the epoch at insert time.
                        environmentVariable.setTimeStamp(Calendar.getInstance().getTimeInMillis());

                        AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertEnvironmentVariable(environmentVariable);
                        // Re-read after the insert so the adapter receives the rows as stored, the
                        // new one included.
                        final List<EnvironmentVariable> list = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(environmentName);

                        // Adapters are touched only on the UI thread, so the list is handed
                        // across.
                        backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                            @Override
                            public void threadCode() {
                                variableAdapter.updateVariables(list);
                            }
                        });
                    }
                });
            } else if ("UPDATE_ADAPTER".equalsIgnoreCase(event.getCode())) {
                final Header header = event.getHeader();

                final BackgroundHelper backgroundHelper = new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        // Here the header key carries the environment name, not a header name, and
                        // the header value is unused.
                        final List<EnvironmentVariable> list = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(header.getKey());

                        backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                            @Override
                            public void threadCode() {
                                variableAdapter.updateVariables(list);
                            }
                        });
                    }
                });
            }
        } else if ("REFRESH_VIEW".equalsIgnoreCase(event.getCode())) {
            // Reloads both the environment names and the variables.
            loadEnvironments();
        }

        // Runs at once on the main thread, before the background work above finishes; it reads the
        // environment names itself, so it does not need those results.
        updateEmptyState();
    }

    /**
     * Picks the environment to show, reads its variables and all environment names in the
     * background, then hands both lists to the adapters on the UI thread.
     */
    private void loadEnvironments() {
        // Created here, filled only by the worker, and read only by the UI callback that the
        // worker schedules after filling it.
        final List<EnvironmentVariable> environmentVariables = new ArrayList<>();

        final BackgroundHelper backgroundHelper = new BackgroundHelper();
        backgroundHelper.executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                // The preference is used only when it is non-empty and names a saved environment;
                // otherwise getSelectedEnvironment decides. Example: preference "dev" with names
                // ["dev", "qa"] loads dev's variables, while preference "old" with the same names,
                // or an empty preference, loads the variables of getSelectedEnvironment.
                if (!TextUtils.isEmpty(Utility.getInstance().readPreference(RestController.getInstance(), "selected_environment", ""))) {
                    List<String> environmentList = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentNames();

                    if (environmentList != null && environmentList.contains(Utility.getInstance().readPreference(RestController.getInstance(), "selected_environment", ""))) {
                        environmentVariables.addAll(AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(Utility.getInstance().readPreference(RestController.getInstance(), "selected_environment", "")));
                    } else {
                        environmentVariables.addAll(AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(AppDatabase.getInstance(RestController.getInstance()).restClientDao().getSelectedEnvironment()));
                    }
                } else {
                    environmentVariables.addAll(AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(AppDatabase.getInstance(RestController.getInstance()).restClientDao().getSelectedEnvironment()));
                }

                // Read in the same worker pass as the variables, so both lists reach the UI
                // together.
                final List<String> environmentNames = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentNames();

                backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        variableAdapter.updateVariables(environmentVariables);
                        environmentAdapter.updateItems(environmentNames);
                    }
                });
            }
        });

        // Reflects the database at call time, independent of the load just started.
        updateEmptyState();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // findItem returns null for an id that is not in the menu, so each of these ids must be in
        // the inflated menu. action_add_env_var is not among the items hidden here.
        menu.findItem(R.id.action_reset).setVisible(false);
        menu.findItem(R.id.action_reset_header).setVisible(false);
        menu.findItem(R.id.action_collection).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_postman).setVisible(false);
        menu.findItem(R.id.action_notification).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Events arrive only while the fragment is started; onStop removes the registration so
        // each register has a matching unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        environmentRecyclerView = view.findViewById(R.id.recyclerViewEnvironment);
        dataLayout = view.findViewById(R.id.linearLayoutData);
        emptyTextView = view.findViewById(R.id.textViewEmpty);
        addEnvButton = view.findViewById(R.id.textViewAddEnv);
        // Clicks on the add button reach onClick with this fragment as the listener.
        bindAddButton();
        Utility.getInstance().logEvent("ENV", "ENV_FRAG_OPEN", new HashMap<>());
    }

    private void bindAddButton() {
        addEnvButton.setOnClickListener(this);
    }

    /**
     * Shows the empty text when no environment exists and the data layout otherwise; the query
     * runs on the calling thread.
     */
    private void updateEmptyState() {
        if (AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentNames().isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides off the UI thread whether the variable feature is unlocked, then on the UI thread
     * either opens the add dialog or shows a toast. The state changes below are made only on the
     * loaded objects; nothing is written back here.
     */
    public void openAddVariableDialog() {

        final BackgroundHelper backgroundHelper = new BackgroundHelper();
        backgroundHelper.executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                Feature feature = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getFeature();
                final List<PremiumFeature> premiumFeatureList = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getAllPremiumFeatures();

                // With a non-empty status map, a feature is marked purchased when its status is
                // enabled with free uses left. A feature with no status entry is marked purchased
                // when it is premium with a non-zero free count. Example: an enabled status with
                // freeCount 2 for "ENVIRONMENT_VARIABLE" marks it purchased, while the same status
                // with freeCount 0 keeps its stored state. A null feature leaves every state as
                // stored.
                if (feature != null && !feature.getFeatureStatusMap().isEmpty()) {
                    for (PremiumFeature premiumFeature : premiumFeatureList) {

                        if (feature.getFeatureStatusMap().containsKey(premiumFeature.getId())) {
                            FeatureStatus featureStatus = feature.getFeatureStatusMap().get(premiumFeature.getId());

                            if (featureStatus != null && featureStatus.isEnable() && featureStatus.getFreeCount() > 0) {
                                premiumFeature.setState("PURCHASED");
                                // isEnable is true inside this branch, so this always clears
                                // premium.
                                premiumFeature.setPremium(!featureStatus.isEnable());
                                premiumFeature.setFreeCount(featureStatus.getFreeCount());
                            }
                        } else {
                            if (premiumFeature.isPremium() && premiumFeature.getFreeCount() != 0) {    //premium feature but free count is there
                                premiumFeature.setState("PURCHASED");
                                premiumFeature.setPremium(false);
                            }
                        }
                    }
                } else if (feature != null && feature.getFeatureStatusMap().isEmpty()) {
                    // An empty status map unlocks every premium feature.
                    for (PremiumFeature premiumFeature : premiumFeatureList) {
                        if(premiumFeature.isPremium()) {
                            premiumFeature.setState("PURCHASED");
                            premiumFeature.setPremium(false);
                        }
                    }
                }

                backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        // Set when any entry with id "ENVIRONMENT_VARIABLE" is in state
                        // "PURCHASED"; both comparisons ignore case.
                        boolean purchased = false;
                        for (PremiumFeature premiumFeature : premiumFeatureList) {
                            if ("ENVIRONMENT_VARIABLE".equalsIgnoreCase(premiumFeature.getId()) && "PURCHASED".equalsIgnoreCase(premiumFeature.getState())) {
                                purchased = true;
                            }
                        }

                        if (purchased) {
                            EnvironmentDialog customView = new EnvironmentDialog();
                            Bundle bundle = new Bundle();
                            EnvironmentVariable environmentVariable = new EnvironmentVariable();
                            // The dialog is seeded with the name from getSelectedEnvironment, read
                            // here on the UI thread, without the preference check that
                            // loadEnvironments applies.
                            environmentVariable.setEnvironmentName(AppDatabase.getInstance(RestController.getInstance()).restClientDao().getSelectedEnvironment());

                            bundle.putParcelable("bundle_extra", environmentVariable);
                            bundle.putString("bundle_key", "env_variable_add");
                            customView.setArguments(bundle);

                            customView.show(getFragmentManager(), EnvironmentDialog.class.getName());
                        } else {
                            // Shown when the rules above did not mark the feature as purchased.
                            Utility.getInstance().showToast(getString(R.string.please_unlock_to_use_it), getContext());
                        }
                    }
                });
            }
        });
    }
}
