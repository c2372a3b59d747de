/*
 * Shows the admin's chat threads in a RecyclerView and tracks which rows are selected. The hosting
 * ChatListFragment drives selection through toggleItem and clearSelection, and a tap opens a
 * thread in ChatFragment only while nothing is selected. getItemCount also shows or hides the
 * host's empty view, so every refresh keeps that view in step with the list.
 */
package adapters;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.models.ChatThread;
import com.app.restclient.models.Message;
import com.app.restclient.ui.chat.ChatActivity;
import com.app.restclient.ui.chat.fragments.ChatFragment;
import com.app.restclient.ui.chat.fragments.ChatListFragment;
import com.app.restclient.utils.Utility;

import java.util.List;

/**
 * The admin's list of user threads: name, last message and its time. Positions in selectedItems are
 * positions in the held list, which setData refills in place.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {

    /**
     * Shared with the caller: setData clears and refills this same instance rather than replacing
     * it.
     */
    private List items;
    private ChatActivity activity;
    private ChatListFragment host;
    /**
     * Holds only selected positions, each mapped to true. A deselected position is deleted rather
     * than set to false, so size() is the selected count.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public ChatListAdapter(List items, ChatActivity activity, ChatListFragment host) {
        this.items = items;
        this.activity = activity;
        this.host = host;
    }

    public void setData(List list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Flips one row. For example, tapping position 3 twice adds key 3 and then removes it. Only
     * that row is rebound, so only its background color changes.
     */
    public void toggleItem(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Rebinds every row, because any number of rows may have shown the selected color.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item_layout, parent, false);
        return new ChatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        final ChatThread chatThread = (ChatThread) items.get(position);
        holder.nameText.setText(chatThread.getUser().getName());
        holder.emailText.setText(chatThread.getUser().getEmail());
        if (chatThread.getMessageList().isEmpty()) {
            holder.messageText.setText("");
            holder.timeText.setText("");
        } else {
            // The last element of the thread's message list is treated as its latest message.
            Message last = chatThread.getMessageList().get(chatThread.getMessageList().size() - 1);
            holder.messageText.setText(last.getMessage());
            holder.timeText.setText(Utility.getInstance().formatTimestamp(last.getTimestamp()));
        }
        // Set on every bind, because a recycled row may still carry the selected color from
        // another position.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(activity,
                selectedItems.get(position, false) ? R.color.chat_selected : R.color.chat_row));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While rows are being selected a tap only toggles the selection (ChatListFragment).
                if (getSelectedCount() == 0) {
                    // ChatFragment gets the ADMIN type and the parcelled thread through its
                    // arguments bundle.
                    Bundle arguments = new Bundle();
                    arguments.putString("TYPE", "ADMIN");
                    arguments.putParcelable("THREAD", chatThread);
                    ChatFragment chatFragment = new ChatFragment();
                    chatFragment.setArguments(arguments);
                    activity.showFragment(chatFragment);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Runs whenever RecyclerView asks for the count, so the host's empty view follows every
        // change to the list. host.emptyView must already exist when the adapter is attached.
        host.emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        return items.size();
    }

    /**
     * Caches the four text views of one row, so binding does no view lookups.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, emailText, messageText, timeText;

        public ChatViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.textViewName);
            emailText = itemView.findViewById(R.id.textViewEmail);
            messageText = itemView.findViewById(R.id.textViewMessage);
            timeText = itemView.findViewById(R.id.textViewTimeStamp);
        }
    }
}
