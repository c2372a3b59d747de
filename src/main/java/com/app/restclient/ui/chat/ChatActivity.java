/*
 * Hosts the chat screens in a single frame and decides at start-up which screen to open. Without a
 * signed-in Firebase user it finishes at once; otherwise it opens the thread passed in the
 * launching intent, the thread list for the admin account, or a user chat. Every screen change
 * goes through showFragment, which keys the back stack by fragment class, and back presses can be
 * vetoed by an optional backHandler. Search text and the reset menu item are posted as Event
 * objects with codes USER_SEARCH and RESET on the default EventBus, so any registered fragment can
 * react to them.
 */
package com.app.restclient.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.restclient.R;
import com.app.restclient.models.ChatThread;
import com.app.restclient.models.Event;
import com.app.restclient.models.Header;
import com.app.restclient.ui.chat.fragments.ChatFragment;
import com.app.restclient.ui.chat.fragments.ChatListFragment;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class ChatActivity extends AppCompatActivity {

    /**
     * When non-null, shouldHandleBack decides whether a back press proceeds; a false result
     * swallows the press entirely.
     */
    public BackPressHandler backHandler;
    /**
     * The extra keys "TYPE" and "THREAD" must match what onCreate checks, and both must be present
     * for the given thread to open; onCreate reads the thread back with getParcelableExtra.
     */
    public static Intent createIntent(Context context,ChatThread thread,String type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("TYPE",type);
        intent.putExtra("THREAD",thread);
        return intent;
    }

    public void showFragment(Fragment fragment) {
        // The class name serves as both tag and back stack name, so at most one instance of each
        // fragment class is kept.
        String backStateName =  fragment.getClass().getName();

        FragmentManager manager = getSupportFragmentManager();
        // If an entry with this name is already on the back stack, popping down to it shows the
        // existing instance again and the new fragment object is dropped; a fragment already
        // attached under the tag is also left as it is.
        if (!manager.popBackStackImmediate(backStateName, 0) && manager.findFragmentByTag(backStateName) == null) {
            FragmentTransaction ft = manager.beginTransaction();
            // The first pair animates forward navigation and the second pair animates the reverse
            // when the entry is popped.
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            ft.replace(R.id.frameLayout, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Even the first fragment gets a back stack entry, which is why onBackPressed treats a
            // count of 1 as the last screen.
            ft.addToBackStack(backStateName);
            ft.commit();
        }
    }
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public interface BackPressHandler {
        public boolean shouldHandleBack();
    }

    @Override
    public void onBackPressed() {

        // Popping the only entry would undo the first replace and leave an empty frame, so the
        // activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if(backHandler!=null){
                if(backHandler.shouldHandleBack()){
                    finish();
                }
            }else{
                finish();
            }

        } else {
            if(backHandler!=null){
                if(backHandler.shouldHandleBack()){
                    super.onBackPressed();
                }
            }else{
                super.onBackPressed();
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The up arrow is routed through onSupportNavigateUp into onBackPressed, so it obeys the
        // same handler rules.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FirebaseUser firebaseUser= FirebaseAuth.getInstance().getCurrentUser();

        if(firebaseUser!=null) {
            // Both extras are required; if either one is missing, the screen is chosen from the
            // signed-in user's email instead.
            if(getIntent()!=null&&getIntent().hasExtra("TYPE")&&getIntent().hasExtra("THREAD")) {
                Bundle arguments = new Bundle();

                arguments.putString("TYPE", getIntent().getStringExtra("TYPE"));
                arguments.putParcelable("THREAD", getIntent().getParcelableExtra("THREAD"));

                ChatFragment chatFragment = new ChatFragment();
                chatFragment.setArguments(arguments);
                showFragment(chatFragment);
            }else
            if (AppConstants.ADMIN_EMAIL.equalsIgnoreCase(firebaseUser.getEmail())) {
                showFragment(new ChatListFragment());
            } else {
                Bundle arguments = new Bundle();

                // No thread is supplied here, only the type USER.
                arguments.putString("TYPE", "USER");

                ChatFragment chatFragment = new ChatFragment();
                chatFragment.setArguments(arguments);
                showFragment(chatFragment);
            }
        }else{
            finish();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_menu, menu);

        // Get the SearchView and listen for query changes
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.log("Robin", "onQueryTextChange: " +newText);
                // Broadcast the query so the user list can filter itself
                Event event = new Event();
                // An empty query is posted as well, and ChatListFragment treats an empty value as
                // a request for the full list.
                Header header=new Header();
                header.setValue(newText);
                event.setHeader(header);
                event.setCode("USER_SEARCH");
                EventBus.getDefault().post(event);
                // Returning false leaves SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger.log("Robin", "onQueryTextSubmit: "+"query "+query);
                // Submitting closes the search field; the filter itself comes only from text
                // changes.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }

                menuItem.collapseActionView();
                return false;
            }
        });
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_reset) {
            Event event = new Event();

            // Any subscriber registered on the default bus receives the RESET code; an analytics
            // event with empty parameters is logged as well.
            event.setCode("RESET");
            EventBus.getDefault().post(event);
            Utility.getInstance().logEvent("RESET_CLICK", "RESET_CLICK", new HashMap<>());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The back logic may pop a fragment or finish the activity before the superclass handles
        // up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
