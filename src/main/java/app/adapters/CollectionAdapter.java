/*
 * Shows each saved collection as a row with its name, an expandable list of its requests, and
 * delete, share and rename controls, all wired up when the row is bound. Database reads and writes
 * run off the UI thread through BackgroundHelper. Their results come back through executeCodeUi or
 * updateCollections before any list or view is touched. Deleting asks the DAO to delete the
 * collection by name and, for a signed-in user, removes each matching row that has a Firebase key
 * from that user's remote collection node. Renaming uses an AlertDialog whose buttons
 * DialogShowListener rewires, and the dialog, nameValid and focusView fields are state shared with
 * that listener and SaveClickListener.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Collection;
import com.app.restclient.models.Feature;
import com.app.restclient.models.FeatureStatus;
import com.app.restclient.models.PremiumFeature;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.collection.CollectionFragment;
import app.request.ShareCollectionDialog;

public class CollectionAdapter extends RecyclerView.Adapter {

    /**
     * Items are cast to Collection when read. updateCollections replaces the whole list, and the
     * only in-place change is the single remove after a delete.
     */
    private List collections = new ArrayList<>();
    private CollectionFragment fragment;
    /**
     * Read once at construction and used only to decide whether the share button is shown;
     * deleteCollection reads the signed-in user again when it runs.
     */
    private FirebaseUser currentUser;
    /**
     * The rename dialog currently open, written by showEditNameDialog and dismissed by the
     * listeners in this package, so only one rename dialog is tracked at a time.
     */
    AlertDialog dialog;
    /**
     * Set by the text watcher and cleared each time the dialog opens and on a blank save;
     * SaveClickListener refuses to rename while it is false and focusView is set.
     */
    boolean nameValid = false;
    /**
     * Non-null only after a save with a blank name. While it is null, saving the prefilled name
     * goes through even though nameValid is still false.
     */
    View focusView = null;

    public CollectionAdapter(List collections, CollectionFragment fragment) {
        this.collections = collections;
        this.fragment = fragment;
        this.currentUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Runs on a background thread with the position captured when the row was bound, so the bounds
     * check below guards against the list having shrunk since then.
     */
    private void deleteCollection(CollectionViewHolder holder, int position) {
        new BackgroundHelper().executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                // Skips all work if the fragment has lost its activity or the activity is
                // finishing, since the UI callback below needs that activity.
                if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    if (position < collections.size()) {
                        Collection collection = ((Collection) collections.get(position));
                        // Every stored row with this collection name is fetched so that each row's
                        // remote copy can be removed before the local delete.
                        List<Collection> collectionList =
                                AppDatabase.getInstance(holder.context).restClientDao()
                                        .getCollectionsByName(collection.getCollectionName());
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if (user != null) {
                            for (Collection entry : collectionList) {
                                // Rows without a Firebase key are skipped, and removeValue is
                                // started without waiting for its result.
                                if (!TextUtils.isEmpty(entry.getFirebaseKey())) {
                                    RestController.getInstance().getDatabase().getReference()
                                            .child("users")
                                            .child(user.getUid())
                                            .child("collection")
                                            .child(entry.getFirebaseKey())
                                            .removeValue();
                                }
                            }
                        }
                        // The local delete runs whether or not a user is signed in, so with no
                        // user only the local rows are removed.
                        AppDatabase.getInstance(holder.context).restClientDao()
                                .deleteCollection(collection.getCollectionName());

                        Utility.getInstance().logEvent("COLLECTION", "COLLECTION_DELETE", new HashMap<>());
                        // Switches to the UI thread because the adapter's list and notify calls
                        // belong there, not on the worker thread.
                        new BackgroundHelper().executeCodeUi(fragment.getActivity(), new ThreadHelper() {
                            @Override
                            public void threadCode() {
                                // Runs on the UI thread; the deleted collection itself is removed,
                                // wherever it sits by now, and the whole list is redrawn because
                                // later positions shift.
                                collections.remove(collection);
                                notifyDataSetChanged();
                                Utility.getInstance().showToast(fragment.getString(R.string.collection_has_been_deleted), fragment.getContext());

                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Nothing is deleted unless the user confirms, and the position passed on is the one captured
     * at bind time.
     */
    private void showDeleteConfirmation(CollectionViewHolder holder, int position) {
        new AlertDialog.Builder(fragment.getContext())
                .setMessage("Are you sure you want to delete the collection?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // deleteCollection only schedules background work, so the dialog closes at
                        // once rather than after the delete finishes.
                        deleteCollection(holder, position);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


   /**
    * Renames by old name in the database, then reloads all collections and passes them to
    * updateCollections, which moves the list swap onto the UI thread.
    */
   final void renameCollection(String newName, String oldName){
       new BackgroundHelper().executeCode(new ThreadHelper() {
           @Override
           public void threadCode() {
               AppDatabase.getInstance(fragment.getActivity()).restClientDao().renameCollection(newName,oldName);
               // The full list is read again rather than patching one entry, so the adapter shows
               // exactly what the DAO now stores.
               List<Collection> collections = Utility.getInstance().toCollectionList(AppDatabase.getInstance(fragment.getActivity()).restClientDao().getAllCollections());
               updateCollections(collections);
               // Called on the background thread after the new list has been queued for display.
               Utility.getInstance().notifyCollectionRenamed(newName);

           }
       });
       // Runs on the calling thread as soon as the background task is queued, so the toast appears
       // before the rename has been written.
       Utility.getInstance().showToast(fragment.getString(R.string.collection_rename_successfully),fragment.getContext());
    }
    /**
     * Resetting nameValid and focusView clears what an earlier dialog left behind. A stale
     * focusView with nameValid false would make the new Save button refocus the old field and
     * return.
     */
    private void showEditNameDialog(String name){
        nameValid = false;
        focusView = null;
        View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.edit_name_layout,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setView(view);
        EditText editText = view.findViewById(R.id.editTextName);
        editText.setText(name);
        TextInputLayout layout = view.findViewById(R.id.nameWrapper);
        // Null handlers leave the default dismiss behaviour, which DialogShowListener replaces
        // once the dialog is shown and its buttons exist.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(this, editText, layout, name));

        // The show listener is registered first because AlertDialog buttons can only be fetched
        // once the dialog has been shown.
        dialog.show();
    }

    /**
     * Called by SaveClickListener after a blank save, so live validation starts only after the
     * first failed attempt. From then on every edit updates nameValid and the field's error.
     */
    final void watchNameField(EditText editText, TextInputLayout layout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input counts as empty: for example, "  " trims to "" and sets
                // the error.
                String name = editText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    nameValid = false;
                    layout.setErrorEnabled(true);
                    layout.setError("Enter Name");
                } else {
                    nameValid = true;
                    layout.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * On a background thread, merges the stored feature-status map into the premium feature list.
     * It then decides on the UI thread whether sharing is unlocked.
     */
    public void shareCollection(final int position) {
        BackgroundHelper helper = new BackgroundHelper();
        helper.executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                Feature feature = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getFeature();
                List<PremiumFeature> premiumFeatures = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getAllPremiumFeatures();
                // There are three cases: a non-empty status map, an empty map, or no Feature
                // record, in which case the premium features keep their stored state.
                if (feature != null && !feature.getFeatureStatusMap().isEmpty()) {
                    for(PremiumFeature premiumFeature : premiumFeatures){
                        if(feature.getFeatureStatusMap().containsKey(premiumFeature.getId())){
                            FeatureStatus status = (FeatureStatus) feature.getFeatureStatusMap().get(premiumFeature.getId());
                            // Checks if enabled and free count left
                            if(status != null && status.isEnable() && status.getFreeCount()>0){
                                premiumFeature.setState("PURCHASED");
                                // status.isEnable() is true on this branch, so this clears the
                                // premium flag.
                                premiumFeature.setPremium(!status.isEnable());
                                premiumFeature.setFreeCount(status.getFreeCount());
                            }
                        }else {
                            // A feature missing from the map is unlocked only if it is premium and
                            // its own free count is non-zero.
                            if(premiumFeature.isPremium() && premiumFeature.getFreeCount() != 0){
                                premiumFeature.setState("PURCHASED");
                                premiumFeature.setPremium(false);
                            }
                        }
                    }
                } else if(feature != null && feature.getFeatureStatusMap().isEmpty()){
                    for (PremiumFeature premiumFeature : premiumFeatures) {
                        if (premiumFeature.isPremium()) {
                            premiumFeature.setState("PURCHASED");
                            premiumFeature.setPremium(false);
                        }
                    }
                }
                helper.executeCodeUi(fragment.getActivity(), new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        // The state changes above are made only on the in-memory list; this method
                        // does not write them back. Sharing opens only if the SHARE_COLLECTION
                        // entry, matched case-insensitively, ended up PURCHASED.
                        boolean isShareCollectionPurchaseed = false;
                        for (PremiumFeature premiumFeature : premiumFeatures) {
                            if("SHARE_COLLECTION".equalsIgnoreCase(premiumFeature.getId())){
                                if("PURCHASED".equalsIgnoreCase(premiumFeature.getState())) {
                                    isShareCollectionPurchaseed = true;
                                }
                            }
                        }
                        if (isShareCollectionPurchaseed) {
                            Utility.getInstance().logEvent("COLLECTION", "COLLECTION_SHARE",new HashMap<>());
                            ShareCollectionDialog shareCollectionDialog = new ShareCollectionDialog();
                            Bundle bundle = new Bundle();
                            // The share dialog receives only the collection name, under
                            // bundle_key.
                            bundle.putString("bundle_key", ((Collection) collections.get(position)).getCollectionName());
                            shareCollectionDialog.setArguments(bundle);
                            shareCollectionDialog.show(fragment.getFragmentManager(), ShareCollectionDialog.class.getName());
                        } else {
                            // Any other outcome, including no SHARE_COLLECTION entry at all, shows
                            // the unlock message instead.
                            Utility.getInstance().showToast(RestController.getInstance().getString(R.string.please_unlock_to_use_it), fragment.getActivity());
                        }
                    }
                });
            }
        });
    }



    /**
     * Called on every bind; all row handlers capture this position, so they act on the row as it
     * was bound.
     */
    public void bindCollectionItem(CollectionViewHolder holder, int position) {
        if (collections.get(position) instanceof Collection) {
            holder.nameText.setText(((Collection) collections.get(position)).getCollectionName());
            // Each row owns a nested RecyclerView, and its layout manager and animator are set
            // again on every bind.
            holder.collectionRecycler.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(holder.context);
            holder.collectionRecycler.setLayoutManager(layoutManager);
            holder.collectionRecycler.setItemAnimator(new DefaultItemAnimator());
            // The request list is loaded off the UI thread and its adapter attached on the UI
            // thread; until then a reused row still shows its previous nested adapter.
            new BackgroundHelper().executeCode(new ThreadHelper() {
                @Override
                public void threadCode() {
                    if (position < collections.size()) {
                        if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                            List<Collection> collectionList = (AppDatabase.getInstance(holder.context).restClientDao().getCollectionsByName(((Collection) collections.get(position)).getCollectionName()));
                            CollectionRequestAdapter collectionItemAdapter = new CollectionRequestAdapter(collectionList, fragment.getActivity());
                            new BackgroundHelper().executeCodeUi(
                                    fragment.getActivity(),
                                    new ThreadHelper() {
                                        @Override
                                        public void threadCode() {
                                            holder.collectionRecycler.setAdapter(collectionItemAdapter);
                                        }
                                    });
                        }
                    }
                }
            });

            // Tapping the row expands or collapses the list of requests in the collection
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only VISIBLE and GONE are toggled, and a list that is INVISIBLE is left
                    // unchanged.
                    if (holder.collectionRecycler.getVisibility() == View.VISIBLE) {
                        holder.collectionRecycler.setVisibility(View.GONE);
                        holder.folderIcon.setImageResource(R.drawable.ic_folder_black_24dp);
                    } else if (holder.collectionRecycler.getVisibility() == View.GONE) {
                        holder.collectionRecycler.setVisibility(View.VISIBLE);
                        holder.folderIcon.setImageResource(R.drawable.ic_folder_open_black_24dp);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteConfirmation(holder, position);
                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // shareCollection logs this same event again when sharing turns out to be
                    // unlocked.
                    Utility.getInstance().logEvent("COLLECTION", "COLLECTION_SHARE",new HashMap<>());
                    shareCollection(position);
                }
            });

            holder.editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.getInstance().logEvent("COLLECTION", "COLLECTION_EDIT_NAME",new HashMap<>());
                    showEditNameDialog(((Collection) collections.get(position)).getCollectionName());
                }
            });
            // With sharing off in AppConstants the button keeps its layout visibility; otherwise
            // it is hidden for users who were signed out when the adapter was built.
            if (AppConstants.shareEnabled) {
                holder.shareButton.setVisibility(currentUser == null ? View.GONE : View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public CollectionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collection_list_item_layout, viewGroup, false);
        return new CollectionViewHolder(v);
    }

    /**
     * Accepts a list from any thread. The copy and notify run on the UI thread, and the extra
     * Handler post defers them to a later pass of the main message loop.
     */
    public void updateCollections(List newCollections) {
        if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Copies the list so later changes to the caller's list do not reach
                            // the adapter.
                            collections = new ArrayList<Collection>(newCollections);
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }


    /**
     * Also shows or hides the fragment's empty-state view each time RecyclerView asks for the
     * count, so the placeholder follows every change to the list.
     */
    @Override
    public int getItemCount() {
        if (collections.isEmpty()) {
            fragment.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyLayout.setVisibility(View.GONE);
        }
        return collections.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindCollectionItem((CollectionViewHolder) viewHolder, i);

    }

    /**
     * Looks up the row's views once. The context is kept for the database calls made from bind and
     * delete callbacks.
     */
    public static class CollectionViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView folderIcon;
        ImageView deleteButton;
        ImageView shareButton;
        LinearLayout editLayout;
        RecyclerView collectionRecycler;
        Context context;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            this.nameText = itemView.findViewById(R.id.textViewCollectionName);
            this.collectionRecycler = itemView.findViewById(R.id.recyclerView);
            this.folderIcon = itemView.findViewById(R.id.imageViewCollection);
            this.deleteButton = itemView.findViewById(R.id.imageViewDelete);
            this.editLayout = itemView.findViewById(R.id.linearLayoutEdit);
            this.shareButton = itemView.findViewById(R.id.imageViewShare);

        }
    }
}
