/*
 * Shows the FCM/GCM screen as a two-tab pager with a request page and a response page.
 * onCreateView inflates the layout, reads the fragment arguments and then builds the tabs, so the
 * key or data value read from the arguments can be passed on to both child fragments in one shared
 * Bundle. A string key wins over a long data value, and only one of the two is forwarded. The host
 * menu's postman, add, reset-header, search and env-var items are hidden while this screen shows.
 */
package app.fcm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.restclient.R;
import com.app.restclient.ui.main.MainActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.request.ResponseFragment;

public class FcmTabsFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String key;
    private long data;
    private View rootView;

    private void readArguments() {
        Bundle b = getArguments();
        // A key under bundle_key takes precedence, and bundle_data is read only when no key is
        // present, so data stays 0 otherwise.
        if (b != null && b.containsKey("bundle_key")) {
            key = b.getString("bundle_key");

        } else if (b != null && b.containsKey("bundle_data")) {
            data = b.getLong("bundle_data");
        }
    }

    private void setUpViews() {
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewpager);
        // The pager gets its adapter first, and the tab layout then takes its tabs from the
        // pager's page titles.
        setUpPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).setActionBarTitle("FCM/GCM");
    }

    private void setUpPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        Fragment requestFragment = new FcmGcmRequestFragment();
        Fragment responseFragment = new ResponseFragment();
        // Both children get the same Bundle object. A data value of zero counts as absent, so when
        // there is no key either, the children get no arguments.
        if (!TextUtils.isEmpty(key)) {
            Bundle b = new Bundle();
            b.putString("bundle_key", key);
            requestFragment.setArguments(b);
            responseFragment.setArguments(b);
        } else if (data != 0) {
            Bundle b = new Bundle();
            b.putLong("bundle_data", data);
            requestFragment.setArguments(b);
            responseFragment.setArguments(b);
        }
        adapter.addFragment(requestFragment, "FCM/GCM");
        adapter.addFragment(responseFragment, "RESPONSE");
        viewPager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fcm_gcm_parent, container, false);
        // readArguments must run before setUpViews, because setUpPager forwards the key or data it
        // stores.
        readArguments();
        setUpViews();
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_postman).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_reset_header).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_add_env_var).setVisible(false);
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Holds pages and titles in two parallel lists that addFragment keeps aligned, so page i has
     * title i.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Page count
        @Override
        public int getCount() {
            return fragments.size();
        }

        // Page title
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        // Page fragment
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
