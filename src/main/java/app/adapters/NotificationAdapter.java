/*
 * A RecyclerView adapter that shows a list of notification records, drawing each row from its
 * status and, for PENDING shares, wiring Accept and Deny buttons that write to the Firebase
 * Realtime Database under the signed-in user's node. RecyclerView calls onCreateViewHolder to
 * inflate a row, onBindViewHolder to fill it through bindNotification, and getItemCount, which
 * also shows or hides the host's empty-state view. The adapter shares one list with its creator:
 * setItems refills that list in place and rebinds every row. Accepting first copies the shared
 * collections into the user's collection node and only then re-saves the notification as ACCEPTED.
 */
package app.adapters;

import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.Collection;
import com.app.restclient.models.NotificationShareCollection;
import com.app.restclient.utils.Utility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import app.notifications.EmptyStateHost;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list itself, not a copy, because the constructor replaces this initial
     * ArrayList; later edits through setItems are therefore seen by whoever passed the list in.
     */
    private List items = new ArrayList<>();
    /**
     * Supplies emptyView, which getItemCount shows or hides each time the count is read, so it
     * must be set before the adapter is attached.
     */
    private EmptyStateHost host;

    public NotificationAdapter(List list, EmptyStateHost emptyStateHost) {
        items = list;
        host = emptyStateHost;
    }

    /**
     * Renders one row by matching the item's status string case-insensitively, so "pending" and
     * "PENDING" take the same branch; a null or unrecognised status matches nothing and ends in
     * the final else. Items that are not NotificationShareCollection are skipped entirely, so the
     * recycled holder keeps whatever the previous row drew.
     */
    public void bindNotification(final NotificationViewHolder notificationViewHolder, final int i) {
        if (items.get(i) instanceof NotificationShareCollection) {
            final NotificationShareCollection notificationShareCollection = (NotificationShareCollection) items.get(i);
            // A recycled holder may have been hidden, or had its sentence hidden, by its last row.
            notificationViewHolder.itemView.setVisibility(View.VISIBLE);
            notificationViewHolder.statement.setVisibility(View.VISIBLE);
            // Share states (PENDING, ACCEPTED, REJECTED) build the title and sentence from the
            // collection name, for example "api" becomes "API COLLECTION", using the default
            // locale for upper-casing.
            if ("PENDING".equalsIgnoreCase(notificationShareCollection.getStatus())) {
                notificationViewHolder.collectionName.setText(String.format("%s COLLECTION", notificationShareCollection.getCollectionName().toUpperCase()));
                notificationViewHolder.statement.setText(String.format("%s is shared %s collection with you.", notificationShareCollection.getUser().getName(), notificationShareCollection.getCollectionName().toUpperCase()));
                notificationViewHolder.message.setText(notificationShareCollection.getMessage());

                // The timestamp is read as epoch milliseconds and compared with the current time;
                // with minute resolution a record from five minutes ago reads as "5 minutes ago",
                // and gaps under a minute are not shown in seconds.
                CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(notificationShareCollection.getTimestamp(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
                notificationViewHolder.time.setText(relativeTimeSpanString);

                // SRC_IN keeps the icon's shape but paints it entirely in the tint colour, which
                // is why each branch sets both the drawable and a filter.
                notificationViewHolder.statusImage.setImageDrawable(RestController.getInstance().getResources().getDrawable(R.drawable.ic_error_black_24dp));
                notificationViewHolder.statusImage.setColorFilter(ContextCompat.getColor(RestController.getInstance(), R.color.color_300), PorterDuff.Mode.SRC_IN);

                // Listeners are set again on every bind so the captured record is the one now in
                // this row, not one a recycled holder showed earlier.
                notificationViewHolder.acceptLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Keys each shared collection by its Firebase key; updateChildren then
                        // writes them as children of the user's collection node, replacing
                        // children with the same key and leaving the others in place. If two
                        // collections share a key, the later one in the list wins.
                        Map<String, Object> map = new HashMap<>();
                        for (Collection collection : notificationShareCollection.getCollectionList()) {
                            map.put(collection.getFirebaseKey(), collection);
                        }
                        // Needs a signed-in user, since getCurrentUser() returns null otherwise
                        // and getUid() would then throw.
                        RestController.getInstance().getDatabase().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("collection").updateChildren(map, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // This runs in the write's completion callback, so the
                                // notification is re-saved only after the collection write has
                                // succeeded; a failed write shows its error and leaves the
                                // notification PENDING with its copies. The copies are cleared so
                                // the stored notification no longer carries them. ACCEPTED makes
                                // the next bind hide the buttons.
                                if (databaseError != null) {
                                    Utility.getInstance().showToast(databaseError.getMessage(), RestController.getInstance());
                                    return;
                                }
                                notificationShareCollection.getCollectionList().clear();
                                notificationShareCollection.setStatus("ACCEPTED");
                                // setValue replaces the whole notification node with the object's
                                // current fields, which are now the cleared list and ACCEPTED
                                // status. No completion listener is passed, so the toast below
                                // appears without waiting for this write.
                                RestController.getInstance().getDatabase().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("notifications").child(notificationShareCollection.getFirebaseKey()).setValue(notificationShareCollection);
                                Utility.getInstance().showToast(RestController.getInstance().getString(R.string.collection_has_been_approved), RestController.getInstance());
                            }
                        });
                    }
                });
                notificationViewHolder.denyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deny writes nothing to the collection node; it only marks the record
                        // REJECTED with its copies cleared and saves it. The in-memory record
                        // changes too, but nothing here notifies the adapter, so the row shows the
                        // new state only when it is next bound.
                        notificationShareCollection.getCollectionList().clear();
                        notificationShareCollection.setStatus("REJECTED");
                        RestController.getInstance().getDatabase().getReference().child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("notifications").child(notificationShareCollection.getFirebaseKey()).setValue(notificationShareCollection);
                        Utility.getInstance().showToast(RestController.getInstance().getString(R.string.collection_has_been_denied), RestController.getInstance());
                    }
                });
                // The buttons and divider are made visible again because every other branch hides
                // them on holders that get reused.
                notificationViewHolder.divider.setVisibility(View.VISIBLE);
                notificationViewHolder.buttonLayout.setVisibility(View.VISIBLE);
            } else if ("ACCEPTED".equalsIgnoreCase(notificationShareCollection.getStatus())) {
                notificationViewHolder.collectionName.setText(String.format("%s COLLECTION", notificationShareCollection.getCollectionName().toUpperCase()));
                notificationViewHolder.statement.setText(String.format("%s is shared %s collection with you.", notificationShareCollection.getUser().getName(), notificationShareCollection.getCollectionName().toUpperCase()));
                notificationViewHolder.message.setText(notificationShareCollection.getMessage());

                CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(notificationShareCollection.getTimestamp(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
                notificationViewHolder.time.setText(relativeTimeSpanString);

                notificationViewHolder.statusImage.setImageDrawable(RestController.getInstance().getResources().getDrawable(R.drawable.ic_check_circle_black_24dp));
                notificationViewHolder.statusImage.setColorFilter(ContextCompat.getColor(RestController.getInstance(), R.color.color_200), PorterDuff.Mode.SRC_IN);
                // Hidden buttons take no clicks, so listeners left from an earlier PENDING bind on
                // this holder cannot fire while the row shows ACCEPTED.
                notificationViewHolder.divider.setVisibility(View.GONE);
                notificationViewHolder.buttonLayout.setVisibility(View.GONE);
            } else if ("REJECTED".equalsIgnoreCase(notificationShareCollection.getStatus())) {
                notificationViewHolder.collectionName.setText(String.format("%s COLLECTION", notificationShareCollection.getCollectionName().toUpperCase()));
                notificationViewHolder.statement.setText(String.format("%s is shared %s collection with you.", notificationShareCollection.getUser().getName(), notificationShareCollection.getCollectionName().toUpperCase()));
                notificationViewHolder.message.setText(notificationShareCollection.getMessage());

                CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(notificationShareCollection.getTimestamp(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
                notificationViewHolder.time.setText(relativeTimeSpanString);

                notificationViewHolder.statusImage.setImageDrawable(RestController.getInstance().getResources().getDrawable(R.drawable.ic_do_not_disturb_alt_black_24dp));
                notificationViewHolder.statusImage.setColorFilter(ContextCompat.getColor(RestController.getInstance(), R.color.color_500), PorterDuff.Mode.SRC_IN);
                notificationViewHolder.divider.setVisibility(View.GONE);
                notificationViewHolder.buttonLayout.setVisibility(View.GONE);
            } else if ("EARNED".equalsIgnoreCase(notificationShareCollection.getStatus())) {
                // Non-share statuses from here on use the stored title instead of a collection
                // name and hide the sentence; the top of this method makes it visible again for
                // share rows.
                notificationViewHolder.collectionName.setText(notificationShareCollection.getNotificationTitle());
                notificationViewHolder.statement.setVisibility(View.GONE);
                notificationViewHolder.message.setText(notificationShareCollection.getMessage());

                CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(notificationShareCollection.getTimestamp(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
                notificationViewHolder.time.setText(relativeTimeSpanString);
                notificationViewHolder.divider.setVisibility(View.GONE);
                notificationViewHolder.buttonLayout.setVisibility(View.GONE);

                notificationViewHolder.statusImage.setImageDrawable(RestController.getInstance().getResources().getDrawable(R.drawable.ic_redeem_black_24dp));
                notificationViewHolder.statusImage.setColorFilter(ContextCompat.getColor(RestController.getInstance(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            } else if ("REFERRAL".equalsIgnoreCase(notificationShareCollection.getStatus())) {
                notificationViewHolder.collectionName.setText(notificationShareCollection.getNotificationTitle());
                notificationViewHolder.statement.setVisibility(View.GONE);
                notificationViewHolder.message.setText(notificationShareCollection.getMessage());

                CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(notificationShareCollection.getTimestamp(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
                notificationViewHolder.time.setText(relativeTimeSpanString);
                notificationViewHolder.divider.setVisibility(View.GONE);
                notificationViewHolder.buttonLayout.setVisibility(View.GONE);

                notificationViewHolder.statusImage.setImageDrawable(RestController.getInstance().getResources().getDrawable(R.drawable.ic_earn));
                notificationViewHolder.statusImage.setColorFilter(ContextCompat.getColor(RestController.getInstance(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            } else if ("PURCHASED".equalsIgnoreCase(notificationShareCollection.getStatus())) {
                notificationViewHolder.collectionName.setText(notificationShareCollection.getNotificationTitle());
                notificationViewHolder.statement.setVisibility(View.GONE);
                notificationViewHolder.message.setText(notificationShareCollection.getMessage());

                CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(notificationShareCollection.getTimestamp(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
                notificationViewHolder.time.setText(relativeTimeSpanString);
                notificationViewHolder.divider.setVisibility(View.GONE);
                notificationViewHolder.buttonLayout.setVisibility(View.GONE);

                notificationViewHolder.statusImage.setImageDrawable(RestController.getInstance().getResources().getDrawable(R.drawable.ic_dollar));
                // Clearing the filter lets this icon draw in its own colours; without it a
                // recycled holder would keep the previous row's tint.
                notificationViewHolder.statusImage.setColorFilter(null);
            } else if ("PURCHASED_COINS".equalsIgnoreCase(notificationShareCollection.getStatus())) {
                notificationViewHolder.collectionName.setText(notificationShareCollection.getNotificationTitle());
                notificationViewHolder.statement.setVisibility(View.GONE);
                notificationViewHolder.message.setText(notificationShareCollection.getMessage());

                CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(notificationShareCollection.getTimestamp(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
                notificationViewHolder.time.setText(relativeTimeSpanString);
                notificationViewHolder.divider.setVisibility(View.GONE);
                notificationViewHolder.buttonLayout.setVisibility(View.GONE);

                notificationViewHolder.statusImage.setImageDrawable(RestController.getInstance().getResources().getDrawable(R.drawable.ic_earn));
                notificationViewHolder.statusImage.setColorFilter(ContextCompat.getColor(RestController.getInstance(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            } else if ("OFFER".equalsIgnoreCase(notificationShareCollection.getStatus())) {
                notificationViewHolder.collectionName.setText(notificationShareCollection.getNotificationTitle());
                notificationViewHolder.statement.setVisibility(View.GONE);
                notificationViewHolder.message.setText(notificationShareCollection.getMessage());

                CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(notificationShareCollection.getTimestamp(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
                notificationViewHolder.time.setText(relativeTimeSpanString);
                notificationViewHolder.divider.setVisibility(View.GONE);
                notificationViewHolder.buttonLayout.setVisibility(View.GONE);

                notificationViewHolder.statusImage.setImageDrawable(RestController.getInstance().getResources().getDrawable(R.drawable.ic_loyalty_black_24dp));
                notificationViewHolder.statusImage.setColorFilter(ContextCompat.getColor(RestController.getInstance(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            } else {
                // Hiding the view does not drop the item, which still counts in getItemCount and
                // keeps its position.
                notificationViewHolder.itemView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only one row layout exists, so the view type argument is ignored. Inflating with
     * attachToRoot false lets the parent supply layout params while RecyclerView attaches the view
     * itself.
     */
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new NotificationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_list_item_layout, viewGroup, false));
    }

    /**
     * RecyclerView reads the count after each notifyDataSetChanged, as in setItems, so the empty
     * view follows the list without a separate call.
     */
    @Override
    public int getItemCount() {
        // Toggle the host's empty-state view depending on whether there is anything to show
        if (items.isEmpty()) {
            host.emptyView.setVisibility(View.VISIBLE);
        } else {
            host.emptyView.setVisibility(View.GONE);
        }

        return items.size();
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns NotificationViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindNotification((NotificationViewHolder) viewHolder, i);
    }

    /**
     * Empties and refills the same list object rather than replacing the reference, so the
     * creator's list changes as well; notifyDataSetChanged then rebinds all rows and re-runs
     * getItemCount.
     */
    public void setItems(List list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once when a row is inflated, so binding only sets values on cached
     * references.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView collectionName;
        TextView statement;
        TextView message;
        TextView time;
        LinearLayout buttonLayout;
        LinearLayout denyLayout;
        LinearLayout acceptLayout;
        View divider;
        ImageView statusImage;

        public NotificationViewHolder(View view) {
            super(view);
            collectionName = view.findViewById(R.id.textViewCollectionName);
            statement = view.findViewById(R.id.textViewStatement);
            message = view.findViewById(R.id.textViewMessage);
            time = view.findViewById(R.id.textViewTime);
            buttonLayout = view.findViewById(R.id.linearLayoutButton);
            denyLayout = view.findViewById(R.id.linearLayoutDeny);
            acceptLayout = view.findViewById(R.id.linearLayoutAccept);
            // The divider separates the body from the buttons and is shown only together with
            // them, in the PENDING branch.
            divider = view.findViewById(R.id.view);
            statusImage = view.findViewById(R.id.imageViewStatus);
        }
    }
}
