/*
 * Shows the premium feature list and marks as purchased the features that the stored Feature
 * record unlocks. onFilter ignores its text. It reads the Feature record and all premium features
 * from the local database on a background thread and adjusts each feature's state there. It then
 * clears and refills, on the UI thread, the features list the adapter holds, and notifies the
 * adapter. onViewCreated builds the adapter before its first onFilter call, because the UI step
 * uses it.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Feature;
import com.app.restclient.models.FeatureStatus;
import com.app.restclient.models.PremiumFeature;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.adapters.PremiumFeatureAdapter;
import app.listeners.FilterListener;

/**
 * Lists the premium features with PremiumFeatureAdapter. A feature the user's Feature record has
 * enabled shows as purchased, by the same rule the collection and environment screens apply.
 */
public class PremiumFeatureFragment extends Fragment implements FilterListener {

    private RecyclerView recyclerView;
    private PremiumFeatureAdapter adapter;
    private final List<PremiumFeature> features = new ArrayList<>();

    @Override
    public void onFilter(String text) {
        final BackgroundHelper helper = new BackgroundHelper();
        helper.executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                // Both reads run on the background thread that executeCode uses, not on the UI
                // thread.
                Feature feature = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getFeature();
                final List<PremiumFeature> premiumFeatures = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getAllPremiumFeatures();
                for (PremiumFeature premiumFeature : premiumFeatures) {
                    // Without a Feature record, no feature is changed and each keeps its stored
                    // state.
                    if (feature == null) {
                        continue;
                    }
                    // Example: a status with isEnable true and freeCount 2 marks the feature
                    // PURCHASED, clears its premium flag and copies the count 2. A status that is
                    // disabled or has freeCount 0 leaves the feature as it is.
                    FeatureStatus status = feature.getFeatureStatusMap().get(premiumFeature.getId());
                    if (status != null && status.isEnable() && status.getFreeCount() > 0) {
                        premiumFeature.setState("PURCHASED");
                        premiumFeature.setPremium(false);
                        premiumFeature.setFreeCount(status.getFreeCount());
                    } else if (!feature.getFeatureStatusMap().containsKey(premiumFeature.getId())
                            && premiumFeature.isPremium()
                            && (feature.getFeatureStatusMap().isEmpty() || premiumFeature.getFreeCount() != 0)) {
                        // Reached when the map has no entry for this id, the feature is premium,
                        // and either the map is empty or the feature's own freeCount is nonzero.
                        // An empty map therefore unlocks every premium feature.
                        premiumFeature.setState("PURCHASED");
                        premiumFeature.setPremium(false);
                    }
                }
                // getActivity is null once the fragment is detached, and executeCodeUi then drops
                // the update.
                helper.executeCodeUi(getActivity(), new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        // The list is refilled in place, not replaced, because the adapter was
                        // built on this same list instance.
                        features.clear();
                        features.addAll(premiumFeatures);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_features, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PremiumFeatureAdapter(features, (AppCompatActivity) getActivity(), this);
        recyclerView.setAdapter(adapter);
        ((MainActivity) getActivity()).setActionBarTitle("Premium Features");
        setHasOptionsMenu(true);
        // Runs the first load once the adapter exists.
        onFilter("");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the host's menu items that do not apply to this screen.
        menu.findItem(R.id.action_reset).setVisible(false);
        menu.findItem(R.id.action_collection).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_postman).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_reset_header).setVisible(false);
        menu.findItem(R.id.action_add_env_var).setVisible(false);
    }
}
