/*
 * Runs the action bar shown while chat threads are selected. Its menu comes from
 * chat_selection_menu, and the delete item asks the host fragment to remove the selected users.
 * Closing the bar by any route clears the adapter's selection and tells the host the mode is over.
 */
package com.app.restclient.utils;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.app.restclient.R;
import com.app.restclient.ui.chat.fragments.ChatListFragment;

import adapters.ChatListAdapter;

import java.util.List;

/**
 * Action mode of the admin's chat list while threads are selected: delete removes the selected
 * users' threads; leaving the mode drops the selection.
 */
public class ChatSelectionCallback implements ActionMode.Callback {

    private Activity activity;
    private ChatListAdapter adapter;
    private ChatListFragment host;

    public ChatSelectionCallback(Activity activity, ChatListAdapter adapter, ChatListFragment host, List threads) {
        this.activity = activity;
        this.adapter = adapter;
        this.host = host;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        activity.getMenuInflater().inflate(R.menu.chat_selection_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed, so nothing is refreshed when the
        // mode is invalidated.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only the delete item is handled; returning false for any other item lets the click fall
        // through.
        if (item.getItemId() == R.id.action_delete) {
            host.removeSelectedUsers();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whether the bar closed after a delete, by the back key or by the done button, so
        // the selection is cleared in every case before the host drops the mode.
        adapter.clearSelection();
        host.clearActionMode();
    }
}
