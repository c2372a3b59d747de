/*
 * Lists chat threads from the Firebase node chats/users, ordered by latest message, and lets the
 * user filter them by name and delete them by selection. The database listener is attached in
 * onStart and removed in onStop, and EventBus registration follows the same start/stop pairing.
 * Each snapshot is sorted and stored in allThreads, which backs search; search events then swap
 * the adapter's data between a filtered copy and the full list. A long press toggles a row and
 * starts an action mode; while it is active, taps also toggle rows. removeSelectedUsers turns the
 * selected rows into null-valued updates that delete matching children under both chat-threads and
 * users.
 */
package com.app.restclient.ui.chat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ChatListAdapter;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.ChatThread;
import com.app.restclient.models.Event;
import com.app.restclient.models.Message;
import com.app.restclient.ui.chat.ChatActivity;
import com.app.restclient.utils.ChatSelectionCallback;
import com.app.restclient.utils.Logger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatListFragment extends Fragment {
    public RecyclerView recyclerView;
    public TextView emptyView;
    /**
     * Created in onActivityCreated; the database listener and the search handler both call it, so
     * they rely on it existing by onStart.
     */
    private ChatListAdapter adapter;
    /**
     * threads is the list the adapter holds and shows; setData refills it. allThreads holds the
     * last full, sorted snapshot and is the source for search.
     */
    private List threads = new ArrayList<Object>();
    private List allThreads = new ArrayList<Object>();
    /**
     * Non-null only while the selection action mode is active, and single taps toggle rows only in
     * that state.
     */
    private ActionMode actionMode;
    /**
     * Kept in a field so that onStop can remove this same listener instance.
     */
    ValueEventListener threadsListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.e("ChatListFragment", "onCancelled: " + databaseError.getMessage());
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Rebuilt from the whole snapshot on every change, with each child deserialized into a
            // ChatThread.
            List arrayList = new ArrayList();

            if (dataSnapshot != null) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                    arrayList.add(postSnapshot.getValue(ChatThread.class));
                }


            }
            // Threads with the most recent last message come first; threads without messages go last
            Collections.sort(arrayList, new Comparator<ChatThread>() {
                @Override
                public int compare(ChatThread chatThread, ChatThread chatThread1) {

                    // The last element of each message list is taken as that thread's latest
                    // message.
                    Message messag1 = chatThread.getMessageList().isEmpty() ? null : chatThread.getMessageList().get(chatThread.getMessageList().size() - 1);
                    Message messag2 = chatThread1.getMessageList().isEmpty() ? null : chatThread1.getMessageList().get(chatThread1.getMessageList().size() - 1);
                    if (messag1 == null&& messag2 == null) {
                        return 0;
                    } else if (messag1 == null) {
                        return 1;
                    }  else if (messag2 == null) {
                        return -1;
                    }  else if (messag1 != null && messag2 != null) {
                        // Descending order: with timestamps 100 and 200 this returns 1, so the
                        // thread at 200 sorts first; equal timestamps give 0 and keep snapshot
                        // order, because Collections.sort is stable.
                        if (messag1.getTimestamp() < messag2.getTimestamp()) {
                            return 1;
                        }
                        if (messag1.getTimestamp() > messag2.getTimestamp()) {
                            return -1;
                        }
                    }


                    return 0;
                }


            });
            // Shows the full sorted list, replacing any active search filter, then refreshes
            // allThreads so later searches use this snapshot.
            adapter.setData(arrayList);
            allThreads.clear();
            allThreads.addAll(arrayList);


        }
    };

    /**
     * updateChildren deletes a key whose value is null; the same map is applied under chat-threads
     * and under users, removing a matching child from each.
     */
    private void updateChatNodes(Map map) {
        Logger.log("Map", map.toString());

        RestController.getInstance().getDatabase().getReference().child("chats")
                .child("chat-threads").updateChildren(map);
        RestController.getInstance().getDatabase().getReference().child("chats")
                .child("users").updateChildren(map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);

        emptyView = view.findViewById(R.id.textViewEmpty);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ChatActivity) getActivity()).setActionBarTitle("Users");
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given the threads list, and the touch listener is attached only once the
        // adapter is set.
        adapter = new ChatListAdapter(threads, (ChatActivity) getActivity(), this);
        recyclerView.setAdapter(adapter);
        setupItemTouchListener();
    }

    /**
     * MAIN delivery runs this on the main thread, where the adapter can be updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Only a USER_SEARCH event with a non-empty value filters; any other event, RESET or an
        // empty query included, restores allThreads.
        if (event != null
                && "USER_SEARCH".equalsIgnoreCase(event.getCode())
                && event.getHeader() != null
                && !TextUtils.isEmpty(event.getHeader().getValue())) {

            List newList = new ArrayList<Object>();
            for (Object object : allThreads) {
                // The lists are raw, so each element is checked before the cast; matching is a
                // case-insensitive substring test, so the query "ad" matches the name "Test
                // Admin".
                if (object instanceof ChatThread) {

                    if (((ChatThread) object).getUser().getName().toLowerCase().contains(event.getHeader().getValue().toLowerCase())) {
                        newList.add(object);
                    }
                }
            }
            adapter.setData(newList);

        } else {
            adapter.setData(allThreads);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Query query = RestController.getInstance().getDatabase().getReference().child("chats")
                .child("users");
        // keepSynced keeps the local cache of this node up to date while the listener is attached.
        query.keepSynced(true);

        query.addValueEventListener(threadsListener);


        // EventBus rejects registering the same subscriber twice, and the onStop unregister keeps
        // each start paired with one registration.
        EventBus.getDefault().register(this);


    }

    @Override
    public void onStop() {
        super.onStop();
        RestController.getInstance().getDatabase().getReference().child("chats")
                .child("users").removeEventListener(threadsListener);

        EventBus.getDefault().unregister(this);

    }

    public void removeSelectedUsers() {
        // The keys are adapter positions, and the values show whether each position is still
        // selected.
        SparseBooleanArray selected = adapter.getSelectedItems();
        Map<String, Object> childUpdates = new HashMap<>();
        // Selected keys are positions in threads, the list shown (filtered while searching).
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {

                childUpdates.put(String.format("admin-%s", ((ChatThread) threads.get(selected.keyAt(i))).getUser().getEmail().replace("@", "-").replace(".", "-")),
                        null);
            }
        }

        // Nothing is written when no selected row remains.
        if (!childUpdates.isEmpty()) {
            updateChatNodes(childUpdates);
        }
        adapter.clearSelection();
        actionMode.finish();
    }

    /**
     * Lets outside code reset the field once the mode ends, so the next long press starts a fresh
     * action mode.
     */
    public void clearActionMode() {
        if (actionMode != null) {
            actionMode = null;
        }
    }

    private void setupItemTouchListener() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new ChatListFragment.ClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // A single tap only toggles the selection while the action mode is active
                if (actionMode != null) {
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press always toggles, so it can start the action mode when nothing is
                // selected yet.
                toggleSelection(position);
            }
        }));

    }

    /**
     * Toggle the selection state of an item.
     *
     * <p>
     * If the item was the last one in the selection and is unselected, the selection is stopped.
     *
     * @param position Position of the item to toggle the selection state
     */
    private void toggleSelection(int position) {
        // After the toggle, the selected count decides the mode: the first selection starts it and
        // dropping to zero finishes it.
        adapter.toggleItem(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && actionMode == null) {
            // there are some selected items, start the actionMode
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
                    new ChatSelectionCallback(getActivity(), adapter, this,allThreads));


        } else if (!hasCheckedItems && actionMode != null) {
            // there no selected items, finish the actionMode
            actionMode.finish();
        }
        if (actionMode != null) {
            // The title shows the current count, for example "3 Selected".
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " Selected");
        }

    }

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Turns raw touch events into item clicks and long presses by feeding them through a
     * GestureDetector.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ChatListFragment.ClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ChatListFragment.ClickListener clickListener) {
            this.listener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the up event of a tap, which is the
                    // moment onInterceptTouchEvent fires onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The row is found from the coordinates of the press, and nothing is reported
                    // if no row lies under it.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Every event passes through the detector, but it returns true only for a completed
            // single tap.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildPosition(child));
            }
            // Returning false never claims the gesture, so rows keep receiving touches and
            // scrolling still works.
            return false;
        }

        /**
         * Left empty: this method is called only after an intercept returns true, which never
         * happens here.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
