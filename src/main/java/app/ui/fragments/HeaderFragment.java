/*
 * Lists the names of stored request headers, keeps each name's list of values up to date, and
 * persists them to the "REST" settings row. headerMap maps each name to its values and is shared
 * with AppConstants.headerMap: onViewCreated points the field at the shared map before
 * onActivityCreated builds the list, and saveHeaders later points both at the saved row's map.
 * Between onStart and onStop, EventBus events add a header value or reset the headers to the
 * defaults, and each change ends in saveHeaders. The drawer stays locked from onAttach to
 * onDetach.
 */
package app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.HeaderListAdapter;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Event;
import com.app.restclient.models.Settings;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeaderFragment extends Fragment {

    private RecyclerView headerRecyclerView;
    private HeaderListAdapter headerAdapter;

    /**
     * Names shown by the adapter, rebuilt from headerMap in onActivityCreated.
     */
    private List headerList = new ArrayList<>();

    /**
     * Maps a name to its list of values. onViewCreated replaces it with AppConstants.headerMap, so
     * the map created here is not the one the screen reads.
     */
    public Map headerMap = new HashMap<String, List<String>>();

    /**
     * Runs after onViewCreated, so headerMap already refers to the shared map.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).setActionBarTitle("Headers");
        setHasOptionsMenu(true);

        headerRecyclerView.setHasFixedSize(true);

        //for vertical list
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        headerRecyclerView.setLayoutManager(linearLayoutManager);
        headerRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The list leaves out "Custom header" and the three authorization entries, and its order
        // follows headerMap's key order. Example: keys {Accept, Authorization, Custom header} give
        // [Accept].
        headerList = new ArrayList(headerMap.keySet());
        headerList.remove("Custom header");
        headerList.remove("Authorization");
        headerList.remove("Authorization (Basic)");
        headerList.remove("Authorization (Bearer)");
        headerList.remove("Custom header");

        //create an adapter
        headerAdapter = new HeaderListAdapter(headerList, this);
        headerRecyclerView.setAdapter(headerAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Locks the drawer while this fragment is attached; onDetach undoes it.
        setDrawerLocked(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_header, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        setDrawerLocked(false);
    }

    /**
     * EventBus delivers on the main thread. "add_header" acts only when the event has a header,
     * and "RESET_HEADER" is handled only when it has none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event != null && event.getHeader() != null) {
            if ("add_header".equalsIgnoreCase(event.getCode())) {
                // Default names come from getDefaultHeaders, the same source the reset below uses.
                List<String> defaultLists = new ArrayList<>(Utility.getInstance().getDefaultHeaders().keySet());

                int position = 0;
                boolean isDefault = false;

                // Compares the event key with the default names, ignoring case; with no break, the
                // last match wins. Example: key "accept" matches the default "Accept", so the
                // value is stored under "Accept".
                for (int i = 0; i < defaultLists.size(); i++) {
                    if (defaultLists.get(i) instanceof String) {
                        if (defaultLists.get(i).toLowerCase().equalsIgnoreCase(event.getHeader().getKey()))  {
                            position = i;
                            isDefault = true;
                        }
                    }
                }

                if (isDefault) {
                    List<String> entityList = new ArrayList<>();
                    // Assumes headerMap holds an entry for every default name. The copy is edited
                    // and then stored in place of the old list.
                    entityList.addAll((Collection<String>) headerMap.get(defaultLists.get(position)));

                    // Values compare exactly, so "gzip" and "GZIP" are both kept.
                    if (!entityList.contains(event.getHeader().getValue())) {
                        entityList.add(event.getHeader().getValue());
                    }

                    headerMap.put(defaultLists.get(position), entityList);
                    // The name list is unchanged, so refreshing the adapter is enough and
                    // replaceKeys is not needed.
                    headerAdapter.notifyDataSetChanged();
                    saveHeaders(headerAdapter);
                } else if (headerMap.containsKey(event.getHeader().getKey())) {
                    List<String> entityList = new ArrayList<>();
                    entityList.addAll((Collection<String>) headerMap.get(event.getHeader().getKey()));

                    if (!entityList.contains(event.getHeader().getValue())) {
                        entityList.add(event.getHeader().getValue());
                    }

                    headerMap.put(event.getHeader().getKey(), entityList);
                    headerAdapter.notifyDataSetChanged();
                    saveHeaders(headerAdapter);
                } else {
                    // A new name starts its values with "Custom value", followed by the given
                    // value. Example: key "X-Trace" with value "abc" stores ["Custom value",
                    // "abc"].
                    List<String> entityList = new ArrayList<>();
                    entityList.add("Custom value");
                    entityList.add(event.getHeader().getValue());

                    headerMap.put(event.getHeader().getKey(), entityList);
                    // A new name changes the name list, so the list is rebuilt with the same
                    // exclusions and swapped into the adapter. This local list shadows the field,
                    // which keeps its earlier contents.
                    List<String> headerList = new ArrayList(headerMap.keySet());
                    headerList.remove("Custom header");
                    headerList.remove("Authorization");
                    headerList.remove("Authorization (Basic)");
                    headerList.remove("Authorization (Bearer)");
                    headerList.remove("Custom header");

                    headerAdapter.replaceKeys(headerList);
                    saveHeaders(headerAdapter);
                }
            }
        } else if (event != null && "RESET_HEADER".equalsIgnoreCase(event.getCode()) ){
            final BackgroundHelper backgroundHelper = new BackgroundHelper();
            backgroundHelper.executeCode(new ThreadHelper() {
                @Override
                public void threadCode() {

                    // With no settings rows, this builds a "REST" row with 60 for all three
                    // timeouts, the five validation flags false, and the default headers. That
                    // header map becomes this screen's map and AppConstants.headerMap.
                    if (AppDatabase.getInstance(RestController.getInstance()).restClientDao().countSettings() == 0) { /*this case is handled if number of settings row is zero in database*/
                        Settings settings = new Settings();
                        settings.setKey("REST");
                        settings.setDeleteHistory("NEVER");
                        settings.setConnectionTimeout(60);
                        settings.setReadTimeout(60);
                        settings.setWriteTimeout(60);

                        // validation is shared state. These five entries are forced to false
                        // before being copied.
                        AppConstants.validation.put("empty_body_as_text", false);
                        AppConstants.validation.put("empty_header_value", false);
                        AppConstants.validation.put("empty_query_param_value", false);
                        AppConstants.validation.put("empty_basic_auth_value", false);
                        AppConstants.validation.put("empty_bearer_auth_value", false);
                        settings.getValidation().putAll(AppConstants.validation);

                        settings.getHeaderMap().putAll(Utility.getInstance().getDefaultHeaders());
                        headerMap = AppConstants.headerMap = settings.getHeaderMap();

                        /*Update settings*/
                        AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertSettings(settings);
                    } else {    /*handling other cases*/
                        // When rows exist, only the "REST" row is consulted. If it exists, both
                        // map references switch to a fresh default map, and the row is written
                        // back unchanged; the defaults reach the row through saveHeaders in the UI
                        // step.
                        Settings settings = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getSettings("REST");

                        if (settings != null) {
                            headerMap = Utility.getInstance().getDefaultHeaders();
                            AppConstants.headerMap = headerMap;
                        }

                        /*Update settings*/
                        AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertSettings(settings);
                    }

                    // Runs on the UI thread after the database work; saveHeaders then writes the
                    // reset map into the "REST" row.
                    backgroundHelper.executeCodeUi((MainActivity) getActivity(), new ThreadHelper() {
                        @Override
                        public void threadCode() {
                            List<String> headerList = new ArrayList<>(headerMap.keySet());
                            headerList.remove("Custom header");
                            headerList.remove("Authorization");
                            headerList.remove("Authorization (Basic)");
                            headerList.remove("Authorization (Bearer)");
                            headerList.remove("Custom header");

                            headerAdapter.replaceKeys(headerList);
                            saveHeaders(headerAdapter);
                            Utility.getInstance().showSnackbar(getString(R.string.header_is_reset_to_default), getActivity());
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Each id must exist in the menu, since findItem returns null otherwise. Unlike the
        // environment screen, this one leaves action_reset_header and action_add visible.
        menu.findItem(R.id.action_reset).setVisible(false);
        menu.findItem(R.id.action_collection).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_postman).setVisible(false);
        menu.findItem(R.id.action_notification).setVisible(false);
        menu.findItem(R.id.action_add_env_var).setVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Events arrive only while the fragment is started; onStop unregisters so each register
        // has a matching unregister.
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
        Utility.getInstance().logEvent("HEADER", "HEADER_OPEN", new HashMap<>());
        // Must happen before onActivityCreated, which builds the name list from this map.
        headerMap = AppConstants.headerMap;
        headerRecyclerView = view.findViewById(R.id.recyclerView);
    }

    /**
     * Handles the drawer as the environment screen does: it locks the drawer closed with an up
     * arrow that calls onBackPressed, or restores it. Nothing happens while detached, while the
     * activity is finishing, or when the drawer layout or toggle is absent.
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
     * Off the main thread, copies headerMap (as the UI thread held it at the call) into the "REST"
     * row and saves it, and refreshes settings. Then, on the UI thread, it points both headerMap
     * and AppConstants.headerMap at the row's map and notifies the adapter. Nothing happens when
     * no "REST" row exists.
     */
    private void saveHeaders(final HeaderListAdapter headerListAdapter) {
        // Taken on the UI thread, where headerMap is read and edited.
        final Map savedMap = new HashMap(headerMap);

        final BackgroundHelper backgroundHelper = new BackgroundHelper();
        backgroundHelper.executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                // The row is read fresh, so its other fields are saved back as stored.
                Settings settings = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getSettings("REST");

                if (settings != null) {
                    // Clearing before copying makes the row's map exactly the snapshot, so names
                    // removed from headerMap are dropped from the row too.
                    settings.getHeaderMap().clear();
                    settings.getHeaderMap().putAll(savedMap);

                    AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertSettings(settings);

                    Utility.getInstance().onSettingsChanged();

                    // only header names are logged, values may hold credentials
                    Logger.log("Header Map", settings.getHeaderMap().keySet().toString());

                    backgroundHelper.executeCodeUi(getActivity(), new ThreadHelper() {
                        @Override
                        public void threadCode() {
                            // On the UI thread, which reads and edits the shared map.
                            AppConstants.headerMap.clear();
                            // The clear above empties the previous shared map object, but its
                            // contents survive in the savedMap copy. Both references now point at
                            // the row's map, so later edits change the map that the next
                            // saveHeaders copies.
                            headerMap = settings.getHeaderMap();
                            AppConstants.headerMap = headerMap;
                            // Rebinds the visible rows after the map swap.
                            headerListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }
}
