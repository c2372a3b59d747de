/*
 * Shows the stored request history in a vertical list and reloads it from the app database when
 * the view is built and when EventBus events arrive. setupViews wires the RecyclerView to a
 * HistoryAdapter built over the fragment's items list, then loads all requests into it through
 * BackgroundHelper. onStart registers with EventBus and onStop unregisters, so onMessageEvent
 * receives events only between those two calls. The host must be a MainActivity, because
 * setupViews casts getActivity() to it.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Event;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;

import app.adapters.HistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryFragment extends Fragment {

    private RecyclerView recyclerView;
    public RelativeLayout emptyLayout;
    public RelativeLayout listLayout;
    private HistoryAdapter adapter;
    /**
     * The same list object is passed to the HistoryAdapter constructor; each branch of
     * onMessageEvent clears it before reloading.
     */
    private List items = new ArrayList();
    private View rootView;

    private void setupViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        emptyLayout = rootView.findViewById(R.id.relativeLayoutEmpty);
        listLayout = rootView.findViewById(R.id.relativeLayoutList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HistoryAdapter(items, this);
        recyclerView.setAdapter(adapter);
        ((MainActivity) getActivity()).setActionBarTitle("History");
        // Opting in to the options menu is what makes onPrepareOptionsMenu below run for this
        // fragment.
        setHasOptionsMenu(true);
        // The initial load passes the full history to the adapter through BackgroundHelper rather
        // than querying inline in setupViews.
        new BackgroundHelper().executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                adapter.refreshItems(AppDatabase.getInstance(getContext()).restClientDao().getAllRequests());
            }
        });

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        // setupViews reads rootView, so it must run after the inflate above.
        setupViews();
        Utility.getInstance().logEvent("HISTORY", "HISTORY_OPEN", new HashMap<>());
        Logger.log("HistoryFragment", "onCreateView: ");

        return rootView;
    }

    /**
     * MAIN delivery runs this on the main thread; each branch then passes its database query to
     * BackgroundHelper instead of running it here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Codes are matched case-insensitively; any other code is ignored.
        if ("SEARCH".equalsIgnoreCase(event.getCode())) {

            new BackgroundHelper().executeCode(new ThreadHelper() {
                @Override
                public void threadCode() {
                    items.clear();
                    // A non-empty header key filters through searchHistory; an empty or null key
                    // falls back to every request, so clearing the search restores the full list.
                    // event.getHeader() must not be null for a SEARCH event.
                    if (!TextUtils.isEmpty(event.getHeader().getKey())) {
                        adapter.refreshItems(AppDatabase.getInstance(getContext()).restClientDao().searchHistory(event.getHeader().getKey()));
                    } else {
                        adapter.refreshItems(AppDatabase.getInstance(getContext()).restClientDao().getAllRequests());
                    }
                }
            });

        } else if ("FIREBASE_UPDATE_HISTORY".equalsIgnoreCase(event.getCode())) {

            new BackgroundHelper().executeCode(new ThreadHelper() {
                @Override
                public void threadCode() {
                    items.clear();
                    adapter.refreshItems(AppDatabase.getInstance(getContext()).restClientDao().getAllRequests());
                    // After reloading, notifyDataSetChanged is posted through executeCodeUi with
                    // the activity; the SEARCH branch does not make this call.
                    new BackgroundHelper().executeCodeUi(getActivity(), new ThreadHelper() {
                        @Override
                        public void threadCode() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });


        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Every id looked up here must exist in the menu, because setVisible is called on each
        // result without a null check; the history screen hides all six.
        MenuItem resetMenuItem = menu.findItem(R.id.action_reset);
        MenuItem collectionMenuItem = menu.findItem(R.id.action_collection);
        resetMenuItem.setVisible(false);
        collectionMenuItem.setVisible(false);

        MenuItem importPostman = menu.findItem(R.id.action_postman);
        importPostman.setVisible(false);

        MenuItem addCollection = menu.findItem(R.id.action_add);
        addCollection.setVisible(false);

        MenuItem resetHeader = menu.findItem(R.id.action_reset_header);
        resetHeader.setVisible(false);

        MenuItem addEnvVar = menu.findItem(R.id.action_add_env_var);
        addEnvVar.setVisible(false);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; EventBus throws if the same subscriber is registered
        // twice without unregistering in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


}
