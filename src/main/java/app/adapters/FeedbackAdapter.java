/*
 * Displays a list of user feedback entries in a RecyclerView, one row per entry, each showing the
 * email, the feedback text, a formatted timestamp and the rating. onCreateViewHolder inflates a
 * row and looks up its child views once per holder. Each bind goes from onBindViewHolder to
 * bindFeedback, which fills the row. When an entry carries a user, its row shows a button that
 * opens an admin chat with that user through the owning fragment's context and logs an analytics
 * event.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.models.ChatThread;
import com.app.restclient.models.Feedback;
import com.app.restclient.ui.chat.ChatActivity;
import com.app.restclient.utils.Utility;

import fragments.AppFeedbackFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter {

    /**
     * Backing list; the constructor replaces this empty default with the caller's list, so the
     * adapter and the caller share one instance.
     */
    private List items = new ArrayList();
    private AppFeedbackFragment chatStarter;


    public FeedbackAdapter(final List items, final AppFeedbackFragment chatStarter) {
        this.items = items;
        this.chatStarter = chatStarter;
    }

    /**
     * Clears and refills the shared list in place rather than swapping the reference, so the
     * caller's list changes too, then redraws every row.
     */
    public void replaceItems(final List items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void bindFeedback(final FeedbackViewHolder holder, final int pos) {
        // Entries that are not Feedback are skipped, leaving the holder's views as they were.
        if (!(items.get(pos) instanceof Feedback)) {
            return;
        }
        final Feedback feedback = (Feedback) items.get(pos);
        // A null or empty email or feedback text falls back to a fixed placeholder string.
        holder.emailText.setText(TextUtils.isEmpty(feedback.getEmailId()) ? "NOT LOGGED IN USER" : feedback.getEmailId());
        holder.feedbackText.setText(TextUtils.isEmpty(feedback.getFeedback()) ? "FEEDBACK NOT GIVEN" : feedback.getFeedback());
        holder.timestampText.setText(Utility.getInstance().formatTimestamp(feedback.getTimestamp()));
        holder.ratingBar.setRating(feedback.getRating());

        // intializing chat
        if (feedback.getUser() == null) {
            // Clearing the listener matters because holders are recycled: a listener left from an
            // earlier row would otherwise open a chat with that row's user.
            holder.startChatButton.setVisibility(View.GONE);
            holder.startChatButton.setOnClickListener(null);
        } else {
            holder.startChatButton.setVisibility(View.VISIBLE);
            holder.startChatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new thread holding only the feedback's user is passed to the chat screen,
                    // which is opened with the role string ADMIN before the event is logged.
                    ChatThread chatThread = new ChatThread();
                    chatThread.setUser(feedback.getUser());
                    chatStarter.getContext().startActivity(ChatActivity.createIntent(chatStarter.getContext(), chatThread, "ADMIN"));
                    Utility.getInstance().logEvent("CHAT", "CHAT_START_FEEDBACK", new HashMap<>());
                }
            }
            );
        }
    }

    @Override
    public FeedbackViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_feedback_list_item_layout, parent, false);
        return new FeedbackViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        // The cast holds because onCreateViewHolder returns a FeedbackViewHolder for every view
        // type.
        bindFeedback((FeedbackViewHolder) holder, pos);
    }

    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        TextView emailText;
        TextView feedbackText;
        TextView timestampText;
        RatingBar ratingBar;
        ImageView startChatButton;

        /**
         * Resolves each child view once per holder, so later binds reuse these references instead
         * of searching the layout again.
         */
        public FeedbackViewHolder(final View itemView) {
            super(itemView);
            feedbackText = itemView.findViewById(R.id.textViewFeedback);
            timestampText = itemView.findViewById(R.id.textViewTimeStamp);
            emailText = itemView.findViewById(R.id.textViewEmail);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            startChatButton = itemView.findViewById(R.id.imageViewStartChat);
        }
    }

}
