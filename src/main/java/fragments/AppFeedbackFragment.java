/*
 * Shows the feedback node's children as Feedback rows while the fragment is started. onViewCreated
 * builds an empty adapter, onStart attaches a realtime listener to feedback, and onStop removes
 * that same listener, so updates arrive only between the two. Each change replaces the whole list
 * with the current snapshot.
 */
package fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.Feedback;
import com.app.restclient.ui.main.MainActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.adapters.FeedbackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The admin's list of app feedback (opened by the APP_FEEDBACK notification), read from the
 * "feedback" node; a row's chat button opens that user's chat.
 */
public class AppFeedbackFragment extends Fragment {

    private FeedbackAdapter adapter;

    /**
     * A single shared instance, so onStop detaches exactly the listener that onStart added.
     */
    ValueEventListener feedbackListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Each callback carries the whole node, so the list is rebuilt in child order rather
            // than patched.
            List list = new ArrayList();
            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                list.add(postSnapshot.getValue(Feedback.class));
            }
            // adapter exists by now because onViewCreated runs before onStart attaches this
            // listener.
            adapter.replaceItems(list);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Errors are only logged, and the list keeps its last contents.
            Log.e("AppFeedbackFragment", "onCancelled: " + databaseError.getMessage());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.app_feedback));
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty; the listener fills it.
        adapter = new FeedbackAdapter(new ArrayList(), this);
        recyclerView.setAdapter(adapter);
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

    @Override
    public void onStart() {
        super.onStart();
        // The listener gets the current value soon after it is attached, then again on every
        // change.
        RestController.getInstance().getDatabase().getReference().child("feedback").addValueEventListener(feedbackListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        RestController.getInstance().getDatabase().getReference().child("feedback").removeEventListener(feedbackListener);
    }
}
