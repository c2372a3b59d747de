/*
 * Shows the signed-in user's notifications from the Realtime Database in a list. onStart attaches
 * a value listener to users/<uid>/notifications, and onStop removes it, so updates arrive only
 * while the screen is started. Each change rebuilds the whole list, hands it to the adapter and
 * then syncs collections. onCreateView must run before the first event, since the listener writes
 * to the adapter created there.
 */
package app.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.NotificationShareCollection;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapters.NotificationAdapter;

/**
 * The signed-in user's notifications (users/<uid>/notifications), newest first and kept up to
 * date while shown: collections shared with the user, to accept or deny, and coins and purchases.
 */
public class NotificationFragment extends EmptyStateHost {

    private NotificationAdapter adapter;
    private DatabaseReference notifications;

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // A value event carries the whole subtree, so the list is rebuilt from scratch each
            // time.
            List items = new ArrayList();
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                NotificationShareCollection notification = child.getValue(NotificationShareCollection.class);
                // The child key is not part of the stored value, so it is copied onto the item by
                // hand.
                notification.setFirebaseKey(child.getKey());
                // Inserting at index 0 reverses the child order, so the last child in database
                // order ends up first.
                items.add(0, notification);
            }
            adapter.setItems(items);
            // An accepted collection has just been added to the account's collections.
            Utility.getInstance().syncCollections();
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        // Assigned before the adapter is built, because the adapter is given this fragment as its
        // EmptyStateHost.
        emptyView = rootView.findViewById(R.id.textViewEmpty);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NotificationAdapter(new ArrayList(), this);
        recyclerView.setAdapter(adapter);
        ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.notifications));
        setHasOptionsMenu(true);
        Utility.getInstance().logEvent("NOTIFICATION", "NOTIFICATION_OPEN", new HashMap<>());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The reference is built in onStart because the user id is read at that point; onStop
        // removes the listener from this same reference.
        notifications = RestController.getInstance().getDatabase().getReference().child("users")
                .child(Utility.getInstance().getCurrentUser().getUid()).child("notifications");
        notifications.addValueEventListener(listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        notifications.removeEventListener(listener);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Hides every item of the host's menu while this screen is shown.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }
}
