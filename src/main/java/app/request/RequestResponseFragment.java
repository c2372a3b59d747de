/*
 * Hosts the main request screen: a two-page pager with REQUEST and RESPONSE pages and a horizontal
 * strip of open tabs. onCreate reads the arguments into request, bundleKey and
 * collectionTimestamp; onCreateView then builds the pager from them and rebuilds the shared tab
 * list held by the RestController singleton. That list is restored from saved tabs when empty,
 * saved back in onStop, and ends with exactly one AddTab entry after initViews. reset and
 * refreshPagerWithRequest rebuild the pages with other arguments.
 */
package app.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.AddTab;
import com.app.restclient.models.Request;
import com.app.restclient.models.Tab;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.adapters.TabListAdapter;
import app.ui.fragments.SettingsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RequestResponseFragment extends Fragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    public RecyclerView recyclerView;
    private TabListAdapter adapter;
    private View rootView;
    private ImageView envButton;
    private String bundleKey;
    private long collectionTimestamp;
    /**
     * Read from bundle_request in readArguments, appended to the tab list once by initViews, and
     * then cleared.
     */
    Request request;

    /**
     * Keys are checked in a fixed order: bundle_request wins, with bundle_data read alongside (0
     * when absent), then bundle_key, then bundle_data alone. Without arguments all three fields
     * stay unset.
     */
    private void readArguments() {
        Bundle data = getArguments();
        if (data != null && data.containsKey("bundle_request")) {
            request = data.getParcelable("bundle_request");
            collectionTimestamp = data.getLong("bundle_data");
        } else if (data != null && data.containsKey("bundle_key")) {
            bundleKey = data.getString("bundle_key");
        } else if (data != null && data.containsKey("bundle_data")) {
            collectionTimestamp = data.getLong("bundle_data");
        }
    }


    private void setListeners() {
        envButton.setOnClickListener(this);
    }

    private void initViews() {
        envButton = rootView.findViewById(R.id.imageViewEnv);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewpager);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // The pager is built first, from bundleKey and collectionTimestamp read in onCreate; the
        // tab list below does not feed into it.
        refreshPager();
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).setActionBarTitle("RestClient");


        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Saved tabs are restored only when the in-memory list is empty, so tabs already open in
        // this process win over the stored copy.
        if (RestController.getInstance().getItems() != null &&
                RestController.getInstance().getItems().isEmpty() && Utility.getInstance().getSavedTabs() != null && !Utility.getInstance().getSavedTabs().isEmpty()) {
            RestController.getInstance().setItems(Utility.getInstance().getSavedTabs());
        }
        // Every AddTab is stripped, including the one that onStop saved with the list, so the
        // single one appended below is the last entry.
        Iterator<?> iterator = RestController.getInstance().getItems().listIterator();

        while (iterator.hasNext()) {
            Object tab = iterator.next();
            if (tab instanceof AddTab) {
                iterator.remove();
            }
        }

        if (request != null) {
            RestController.getInstance().getItems().add(request);
            Logger.log("REST", "IF CALLED");
        } else if (RestController.getInstance().getItems().size() >= 2) {
            Logger.log("REST", "CALLED");
        }


        // An empty list gets a placeholder Tab, so the strip always has one entry before the add
        // button.
        if (RestController.getInstance().getItems() != null && RestController.getInstance().getItems().isEmpty()) {
            RestController.getInstance().getItems().add(new Tab("DUMMY"));
        }

        RestController.getInstance().getItems().add(new AddTab("ADD"));


        Logger.log("REST", "TAB SIZE " + RestController.getInstance().getItems().size());
        adapter = new TabListAdapter(RestController.getInstance().getItems(), RequestResponseFragment.this);
        // Selection example: an empty list becomes [DUMMY, ADD], size 2, so index 0 is selected.
        // With three tabs and a passed request the list is [t1, t2, t3, request, ADD], and size -
        // 2 = 3 selects the request, the last entry before the add button. Otherwise the adapter
        // keeps its own default selection.
        if (RestController.getInstance().getItems().size() == 2) {
            adapter.setSelectedIndex(0);
        } else if (request != null) {
            adapter.setSelectedIndex(RestController.getInstance().getItems().size() - 2);
        }
        // The passed request is added once: a view created again (back stack) keeps the list as is.
        request = null;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        // Each id must exist in the menu, since the results are used without null checks; all five
        // items are hidden on this screen.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        MenuItem importPostman = menu.findItem(R.id.action_postman);
        importPostman.setVisible(false);

        MenuItem addCollection = menu.findItem(R.id.action_add);
        addCollection.setVisible(false);

        MenuItem resetHeader = menu.findItem(R.id.action_reset_header);
        resetHeader.setVisible(false);

        MenuItem addEnvVar = menu.findItem(R.id.action_add_env_var);
        addEnvVar.setVisible(false);

        searchMenuItem.setVisible(false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Marks the REST item in the host's navigation drawer as current whenever this fragment is
        // attached to a MainActivity that has a navigation view.
        if (context != null && context instanceof MainActivity) {
            NavigationView navigationView = ((MainActivity) context).navigationView;
            if (navigationView != null) {
                navigationView.setCheckedItem(R.id.nav_rest);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the environment button opens settings, and only while a live MainActivity hosts
        // this fragment; SettingsFragment receives a bundle_key argument.
        if (v.getId() == R.id.imageViewEnv && getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof MainActivity) {

            Utility.getInstance().logEvent("ENV", "ENV_TAB", new HashMap<>());

            Fragment fragment = new SettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key", "bundle_key");
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).openFragment(fragment, false, false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("RequestResponseFragment", "onCreateView: " + this.toString());

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_request_response, container, false);
        // setListeners uses envButton, which initViews binds, so these two calls must stay in this
        // order.
        initViews();
        setListeners();
        ((MainActivity) getActivity()).requestNotificationPermission();
        Logger.log("RequestResponseFragment", "onCreateView");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("RequestResponseFragment", "onDestroy: " + this.toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The open tabs are kept for the next start (getSavedTabs in initViews).
        Utility.getInstance().saveTabs(RestController.getInstance().getItems());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("RequestResponseFragment", "onDestroyView: " + this.toString());
    }

    /**
     * Null until onCreateView has run initViews.
     */
    public TabListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Null until initViews has bound the views.
     */
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Pages and titles are appended together, so the same position indexes both lists. Each new
     * adapter shows its own pages: the previous adapter's pages are removed, not reattached.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Clearing all three argument sources makes refreshPager give both new pages no arguments at
     * all.
     */
    public void reset() {
        bundleKey = null;
        collectionTimestamp = 0;
        request = null;
        refreshPager();
    }

    public void refreshPager() {
        Logger.log("REFRESH PAGER", "CALLED");
        // The pages are child fragments of this one, and each call builds a fresh adapter that
        // replaces the previous one.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        Fragment requestFragment = new RequestFragment();
        Fragment responseFragment = new ResponseFragment();
        // bundleKey takes precedence over collectionTimestamp, and one Bundle instance is shared
        // by both pages; when neither is set, the pages get no arguments.
        if (!TextUtils.isEmpty(bundleKey)) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key", bundleKey);
            requestFragment.setArguments(bundle);
            responseFragment.setArguments(bundle);
        } else if (collectionTimestamp != 0) {
            Bundle bundle = new Bundle();
            bundle.putLong("bundle_data", collectionTimestamp);
            requestFragment.setArguments(bundle);
            responseFragment.setArguments(bundle);
        }
        adapter.addFragment(requestFragment, "REQUEST");
        adapter.addFragment(responseFragment, "RESPONSE");
        viewPager.setAdapter(adapter);
        // setupWithViewPager takes the tab captions from getPageTitle, so the tabs read REQUEST
        // and RESPONSE.
        tabLayout.setupWithViewPager(viewPager);
    }

    public void refreshPagerWithRequest(Request request) {
        Logger.log("REFRESH PAGER", "CALLED REQUEST");
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        Fragment requestFragment = new RequestFragment();
        Fragment responseFragment = new ResponseFragment();
        // A null request gives both pages no arguments, as refreshPager does when nothing is set.
        if (request != null) {
            Bundle bundle = new Bundle();
            // bundle_data is added only for a non-zero timestamp, while the request itself is
            // always passed as bundle_request.
            if (request.getCollectionTimestamp() != 0) {
                bundle.putLong("bundle_data", request.getCollectionTimestamp());
            }
            bundle.putParcelable("bundle_request", request);
            requestFragment.setArguments(bundle);
            responseFragment.setArguments(bundle);
        }
        adapter.addFragment(requestFragment, "REQUEST");
        adapter.addFragment(responseFragment, "RESPONSE");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
