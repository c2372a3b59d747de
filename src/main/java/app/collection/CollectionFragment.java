/*
 * Shows the collections stored in the app database in a list and keeps that list current as search
 * and update events arrive. setupViews reads all collections on a background thread, builds the
 * adapter from them, and installs a refresh callback on the host MainActivity. onMessageEvent is
 * reached through EventBus between onStart and onStop, or straight from that callback. It reloads
 * the list off the main thread and hands it to the adapter on the UI thread. The collections field
 * is shared by these paths and is replaced, not edited, by each load.
 */
package app.collection;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.CollectionHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Event;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;

import app.adapters.CollectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private CollectionAdapter adapter;

    /**
     * Written by background loads and read on the UI thread when the adapter is built or updated;
     * each load assigns a fresh list.
     */
    private List collections = new ArrayList<>();

    public RelativeLayout emptyLayout, listLayout;

    /**
     * Needs rootView already inflated, so it runs from onCreateView; it casts the host to
     * MainActivity, so hosting this fragment in another activity throws ClassCastException.
     */
    private void setupViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyLayout = rootView.findViewById(R.id.relativeLayoutEmpty);
        listLayout = rootView.findViewById(R.id.relativeLayoutList);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Until this load finishes and the adapter is built, adapter stays null, which is why the
        // event handlers check it before updating.
        new BackgroundHelper().executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                collections = Utility.getInstance().toCollectionList(AppDatabase.getInstance(getContext()).restClientDao().getAllCollections());
                // The adapter is created and attached in the callback passed to executeCodeUi with
                // the activity, only after the list has been read.
                new BackgroundHelper().executeCodeUi(getActivity(), new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        adapter = new CollectionAdapter(collections, CollectionFragment.this);
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        });
        ((MainActivity) getActivity()).setActionBarTitle("Collections");
        // Without this, onPrepareOptionsMenu would not be called for this fragment and the items
        // it hides would stay visible.
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).setCollectionHelper(new CollectionHelper() {
            @Override
            public void refresh() {
                // The code string must match the FIREBASE_UPDATE_COLLECTION branch of
                // onMessageEvent, which compares it ignoring case; while the fragment is
                // registered, the bus can deliver this same event too, so one refresh may reload
                // twice.
                Event event = new Event();
                event.setCode("FIREBASE_UPDATE_COLLECTION");
                EventBus.getDefault().post(event);
                // The event is also handed straight to onMessageEvent, so this fragment reloads on
                // every refresh, whatever post does with it.
                CollectionFragment.this.onMessageEvent(event);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_collection, container, false);
        setupViews();
        Utility.getInstance().logEvent("COLLECTION", "COLLECTION_OPEN", new HashMap<>());
        return rootView;
    }

    /**
     * MAIN mode runs bus deliveries on the main thread, so each branch moves the database query
     * onto AsyncTask's background executor and returns at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final Event event) {
        // A null event or any other code is ignored; codes match regardless of case, so "search"
        // also selects this branch.
        if (event != null && "SEARCH".equalsIgnoreCase(event.getCode())) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // A new list, so the one the adapter or a pending update holds is never
                    // emptied off the UI thread.
                    collections = new ArrayList<>();
                    // A SEARCH event needs a non-null header; a null or empty key lists every
                    // collection instead of searching.
                    if (!TextUtils.isEmpty(event.getHeader().getKey())) {
                        collections = Utility.getInstance().toCollectionList(AppDatabase.getInstance(getContext()).restClientDao().searchCollections(event.getHeader().getKey()));
                    } else {
                        collections = Utility.getInstance().toCollectionList(AppDatabase.getInstance(getContext()).restClientDao().getAllCollections());
                    }
                    // getActivity() is null once the fragment is detached, and then the update is
                    // skipped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter receives the new list on the UI thread. It is null
                                // until the first load, which then builds it from this list.
                                if (adapter != null) {
                                    adapter.updateCollections(collections);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        } else if (event != null && "FIREBASE_UPDATE_COLLECTION".equalsIgnoreCase(event.getCode())) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    collections = new ArrayList<>();

                    // Always the full list, the same query the first load in setupViews uses.
                    collections = Utility.getInstance().toCollectionList(AppDatabase.getInstance(getContext()).restClientDao().getAllCollections());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // In this branch the adapter receives the new list on the UI
                                // thread, together with the notify, once the first load has
                                // built it.
                                if (adapter != null) {
                                    adapter.updateCollections(collections);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // findItem returns null for an id the menu lacks, so the menu must contain all five items
        // or this throws NullPointerException.
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_reset).setVisible(false);
        menu.findItem(R.id.action_collection).setVisible(false);
        menu.findItem(R.id.action_reset_header).setVisible(false);
        menu.findItem(R.id.action_add_env_var).setVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is paired with unregister in onStop on the same instance, so keep the two calls
        // matched.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Bus events posted while the fragment is stopped no longer reach onMessageEvent, though
        // the refresh callback still calls it directly.
        EventBus.getDefault().unregister(this);
    }
}
