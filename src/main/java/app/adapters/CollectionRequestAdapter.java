/*
 * Shows saved Collection entries with their title and either method and URL or a notification
 * endpoint, and lets each row be opened, renamed or deleted. Rename and delete follow the same
 * path. A BackgroundHelper runs the database call off the UI thread, then posts a UI-thread block
 * that changes the in-memory list, refreshes the views and mirrors the change remotely through
 * Utility. Rename goes through an AlertDialog whose OK handling is done by EditNameDialogListener,
 * using the dialog, nameValid and focusView fields held here. Opening a row hands the request to a
 * fragment shown by MainActivity, so the activity passed in must be a MainActivity.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.fcm.FcmTabsFragment;
import app.request.RequestResponseFragment;

import com.app.restclient.R;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Collection;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists Collection entries. Rename and delete write to the database on a background thread, then
 * update the list and views on the UI thread.
 */
public class CollectionRequestAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this list with the caller's instance, so removals and renames here
     * also show in the caller's list.
     */
    private List items = new ArrayList();
    private Activity activity;

    public CollectionRequestAdapter(List items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * The dialog and its validation state live here so the dialog listener classes can read and
     * change them. There is one set per adapter, so only one rename dialog at a time has its own
     * state.
     */
    AlertDialog dialog;
    boolean nameValid = false;
    View focusView = null;

    /**
     * The database is updated before the in-memory item, so the list never shows a title that was
     * not saved. The item at position is looked up again on the UI thread once the write has
     * finished.
     */
    final void renameRequest(String title, int id,int position) {
        new BackgroundHelper().executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                // The row is matched by id here, while delete matches rows by timestamp.
                AppDatabase.getInstance(activity).restClientDao().updateRequestTitle(title,id);
                new BackgroundHelper().executeCodeUi(activity, new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        ((Collection)items.get(position)).setRequestTitle(title);
                        notifyDataSetChanged();
                        Utility.getInstance().showToast(activity.getString(R.string.request_rename_successfully), activity);
                        // Runs after the local title is set, so the synced Collection already
                        // carries the new title.
                        Utility.getInstance().syncCollection(((Collection)items.get(position)));
                    }
                });
            }
        });

    }


    /**
     * Clears validation state left over from a previous dialog. A focusView still pointing at an
     * old field would otherwise block or misdirect the OK check.
     */
    private void showEditNameDialog(String requestTitle, int id,int position) {
        nameValid = false;
        focusView = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with a null parent, because the dialog becomes the parent when setView is
        // applied.
        View dialogView = inflater.inflate(R.layout.edit_name_layout, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);

        // Prefilled with the current title, so OK with no edits keeps the same name.
        final EditText nameField =  dialogView.findViewById(R.id.editTextName);
        nameField.setText(requestTitle);
        final TextInputLayout nameLayout =  dialogView.findViewById(R.id.nameWrapper);

        // Null handlers here. The real click listeners are attached in onShow, because a builder
        // handler would close the dialog on every click, even with invalid input.
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);


        dialog = dialogBuilder.create();

        // The buttons exist only after the dialog is shown, so they are wired from an
        // OnShowListener rather than here.
        dialog.setOnShowListener(new EditNameDialogListener(this,nameField,nameLayout,id,position));

        dialog.show();

    }

    /**
     * Live validation, attached only after OK has rejected the name. It sets nameValid to true
     * once the field holds a non-blank name of letters and whitespace.
     */
    final void addNameValidator(final EditText nameField, final TextInputLayout nameLayout) {
        // Each call adds one more watcher to this field. The field is inflated anew for every
        // dialog, so watchers from one dialog never reach the next.
        nameField.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Allows only ASCII letters and whitespace. "My Request" matches but "Req 1" does
                // not. An empty string also matches, so emptiness is checked separately first.
                String userNameRegex = "^[a-zA-Z\\s]*$";
                // The pattern is fixed but is compiled again on every edit.
                Pattern userNamePattern = Pattern.compile(userNameRegex);
                // The trimmed text is matched, so surrounding spaces never fail the check. For
                // example, "  Login  " is checked as "Login".
                Matcher matcher = userNamePattern.matcher(nameField.getText().toString().trim());

                // Input of only whitespace trims to an empty string and lands in this branch.
                if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
                    nameValid = false;
                    nameLayout.setErrorEnabled(true);
                    nameLayout.setError("Enter Name");

                } else if(!matcher.matches())
                {
                    nameValid = false;
                    nameLayout.setErrorEnabled(true);
                    nameLayout.setError("Please enter alphabets only");
                }
                else{
                    // Disabling the error also hides the message set by an earlier failed check.
                    nameValid=true;
                    nameLayout.setErrorEnabled(false);
                }


            }
        });
    }


    /**
     * Entries that are not Collection instances are left unbound. Notification requests show their
     * endpoint label in place of a URL and leave the method view empty.
     */
    public void bindCollection(final CollectionViewHolder holder, final int position) {
        // position is the bind-time index. Every change in this adapter calls
        // notifyDataSetChanged, which rebinds the rows, so the positions captured by the listeners
        // below are renewed after each change.
        if (items.get(position) instanceof Collection) {
            holder.nameView.setText(((Collection)items.get(position)).getRequestTitle());
            final Collection collection = (Collection)items.get(position);
            if(collection.getRequest() != null && collection.getRequest().getNotification() != null){
                // Cleared first, since a recycled holder may still show a plain request's method
                // and URL. The endpoint is matched case-insensitively; any other endpoint leaves
                // urlView empty.
                holder.methodView.setText("");
                holder.urlView.setText("");
                if("FCM".equalsIgnoreCase(collection.getRequest().getNotification().getEndPoint())){
                    holder.urlView.setText("FCM");
                }else if("GCM".equalsIgnoreCase(collection.getRequest().getNotification().getEndPoint())){
                    holder.urlView.setText("GCM");
                }
            }else if(collection.getRequest() != null){
                // Plain requests show their URL and method exactly as stored.
                holder.urlView.setText(collection.getRequest().getUrl());
                holder.methodView.setText(collection.getRequest().getMethod());
            }
            final View view = holder.itemView;
            // Both backgrounds are rebuilt on every bind from the holder's own context.
            holder.methodView.setBackgroundDrawable(Utility.getInstance().createBackgroundDrawable(holder.context,R.color.text_icons, R.color.colorPrimary));
            holder.parentLayout.setBackgroundDrawable(Utility.getInstance().createBackgroundDrawable(holder.context,R.color.text_icons, R.color.colorPrimary));
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new BackgroundHelper().executeCode(new ThreadHelper() {
                        @Override
                        public void threadCode() {
                            // The row's own entry is deleted, not whatever sits at its bind-time
                            // position once an earlier delete has shifted the list.
                            final String firebaseKey = collection.getFirebaseKey();
                            // Rows are deleted by timestamp, not by id.
                            AppDatabase.getInstance(holder.context).restClientDao().deleteCollectionByTimestamp(collection.getTimestamp());
                            // Logged on the background thread, right after the local delete.
                            Utility.getInstance().logEvent("COLLECTION","COLLECTION_REQUEST_DELETE", new HashMap());
                            new BackgroundHelper().executeCodeUi(activity, new ThreadHelper() {
                                @Override
                                public void threadCode() {
                                    // The item is removed only after the database delete has run,
                                    // so a failed delete leaves the list unchanged. A second tap
                                    // finds it already gone.
                                    items.remove(collection);
                                    notifyDataSetChanged();
                                    Utility.getInstance().showToast(activity.getString(R.string.request_has_been_deleted), activity);
                                    // The remote delete is issued last, after the database row and
                                    // the list entry are gone.
                                    Utility.getInstance().deleteRemoteCollection(firebaseKey);
                                }
                            });
                        }
                    });

                }
            });


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Notification requests pass only the timestamp. Plain requests pass the whole
                    // request. An entry with no request does nothing on click.
                    if(collection.getRequest() != null && collection.getRequest().getNotification() != null) {
                        // FcmTabsFragment receives only the collection timestamp under
                        // bundle_data.
                        Fragment selectedFragment = new FcmTabsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("bundle_data", collection.getTimestamp());
                        selectedFragment.setArguments(bundle);
                        ((MainActivity) activity).openFragment(selectedFragment, false, false);
                        Utility.getInstance().logEvent("COLLECTION","COLLECTION_REQUEST_CLICK", new HashMap());
                    }
                    else if(collection.getRequest() != null) {
                        Fragment selectedFragment = new RequestResponseFragment();
                        Bundle bundle = new Bundle();
                        // Title and collection timestamp are copied into the request before it is
                        // parcelled, so the opened screen gets the name and the collection it came
                        // from.
                        collection.getRequest().setRequestName(collection.getRequestTitle());
                        collection.getRequest().setCollectionTimestamp(collection.getTimestamp());
                        bundle.putParcelable("bundle_request", collection.getRequest());
                        selectedFragment.setArguments(bundle);
                        ((MainActivity) activity).openFragment(selectedFragment, false, false);
                        // The same event name is logged for notification requests and plain
                        // requests.
                        Utility.getInstance().logEvent("COLLECTION","COLLECTION_REQUEST_CLICK", new HashMap());

                    }
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged before the dialog opens, so a rename that is later cancelled still
                    // counts as an edit tap.
                    Utility.getInstance().logEvent("COLLECTION","COLLECTION_REQUEST_EDIT_NAME", new HashMap());
                    // Title and id are read from the list at click time, not from the values
                    // captured when the row was bound.
                    showEditNameDialog(((Collection)items.get(position)).getRequestTitle(), ((Collection)items.get(position)).getId(),position);
                }
            });

        }
    }

    /**
     * Caches the row's views and the context used for drawables and database access.
     */
    public static class CollectionViewHolder extends RecyclerView.ViewHolder {
        TextView methodView;
        TextView urlView;
        TextView nameView;
        RelativeLayout parentLayout;
        ImageView deleteButton;
        Context context;
        LinearLayout editButton;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            methodView = itemView.findViewById(R.id.textViewMethod);
            urlView = itemView.findViewById(R.id.textViewUrl);
            nameView = itemView.findViewById(R.id.textViewRequestName);
            parentLayout = itemView.findViewById(R.id.relativeLayoutParent);
            deleteButton = itemView.findViewById(R.id.imageViewDelete);
            editButton = itemView.findViewById(R.id.linearLayoutEdit);
        }
    }

    /**
     * Every view type gets the same layout and holder class.
     */
    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.collection_request_list_item_layout, parent, false);
        return new CollectionViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe cast only while onCreateViewHolder is the single source of holders and returns
        // CollectionViewHolder for every view type.
        bindCollection((CollectionViewHolder) holder, position);
    }
}
