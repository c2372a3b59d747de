/*
 * Shows header-style key/value pairs held as Header objects in a list shared with the caller, and
 * lets the user delete or edit each one. Deletion goes through requestRemove, which bounds-checks
 * the position before removeItem animates the removal and later refreshes the whole list. Editing
 * opens HeaderDialogFragment from the host fragment, with the pair's type under bundle_key and the
 * pair itself under bundle_extra. The host must be a RequestFragment or a FcmGcmRequestFragment
 * for the dialog to open. addHeader appends new pairs and rebinds the list.
 */
package app.adapters;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.models.Header;

import app.fcm.FcmGcmRequestFragment;
import app.request.HeaderDialogFragment;
import app.request.RequestFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Header key/value pairs. The X icon removes a pair, and tapping the row opens
 * HeaderDialogFragment to edit it.
 */
public class KeyValuePairAdapter extends RecyclerView.Adapter {
    private Fragment fragment;
    private List items = new ArrayList<>();


    /**
     * Keeps the caller's list instance. getItems returns that same list, so additions and removals
     * are visible to the caller.
     */
    public KeyValuePairAdapter(List list, Fragment fragment) {
        items = list;
        this.fragment = fragment;
    }

    /**
     * The row click captures its position when the row is bound, so after a removal rows below
     * keep stale positions there until they are bound again. The X icon reads the row's position
     * when tapped.
     */
    private void removeItem(int i) {
        // i is an int, so this is List.remove(int): the element at that index is removed, not an
        // equal element.
        items.remove(i);
        // Animates only this row first. For example, removing index 1 of three rows moves the old
        // index 2 to index 1.
        notifyItemRemoved(i);
        // Refresh the whole list shortly after the removal animation so positions stay in sync
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted to the looper of the thread that created the Handler. When the removal
                // comes from a row click, that is the UI thread.
                KeyValuePairAdapter.this.notifyDataSetChanged();
            }
        }, 500);
    }

    public void addHeader(Header header) {
        // The new pair goes to the end of the list, and a full rebind then shows it.
        items.add(header);
        notifyDataSetChanged();
    }

    public List getItems() {
        return items;
    }

    /**
     * Every item must be a Header, since each field read here casts it.
     */
    public void bindKeyValue(KeyValueViewHolder keyValueViewHolder, final int i) {
        // Only the displayed key is shortened; the stored key keeps its "(Basic)" suffix.
        if ("Authorization (Basic)".equalsIgnoreCase(((Header) items.get(i)).getKey())) {
            keyValueViewHolder.keyText.setText("Authorization");
        } else {
            keyValueViewHolder.keyText.setText(((Header) items.get(i)).getKey());
        }
        // The value is always shown as stored, with no shortening.
        keyValueViewHolder.valueText.setText(((Header) items.get(i)).getValue());

        keyValueViewHolder.cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyValuePairAdapter.this.requestRemove(keyValueViewHolder.getBindingAdapterPosition());
            }
        });
        keyValueViewHolder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured position may be past the end after earlier removals, so taps on
                // such rows do nothing.
                if (i < items.size()) {
                    Bundle bundle;
                    // Only RequestFragment and FcmGcmRequestFragment hosts open the dialog. Taps
                    // under any other fragment do nothing.
                    if (fragment instanceof RequestFragment) {
                        HeaderDialogFragment headerDialogFragment = new HeaderDialogFragment();
                        bundle = new Bundle();
                        // The header type is passed on as bundle_key. Any type other than these
                        // four returns without opening a dialog.
                        if ("header".equalsIgnoreCase(((Header) items.get(i)).getType())) {
                            bundle.putString("bundle_key", "header");
                        } else if ("notification".equalsIgnoreCase(((Header) items.get(i)).getType())) {
                            bundle.putString("bundle_key", "notification");
                        } else if ("data".equalsIgnoreCase(((Header) items.get(i)).getType())) {
                            bundle.putString("bundle_key", "data");
                        } else if ("request".equalsIgnoreCase(((Header) items.get(i)).getType())) {
                            bundle.putString("bundle_key", "request");
                        } else {
                            return;
                        }
                        // Items must be Parcelable Header instances, or this cast throws.
                        bundle.putParcelable("bundle_extra", (Parcelable) items.get(i));
                        headerDialogFragment.setArguments(bundle);
                        // Shown through the host fragment's FragmentManager, under the tag
                        // PairAdapter.
                        headerDialogFragment.show(fragment.getFragmentManager(), "PairAdapter");
                    } else if (fragment instanceof FcmGcmRequestFragment) {
                        // Builds the same bundle as the RequestFragment branch; only the host
                        // check differs.
                        HeaderDialogFragment headerDialogFragment = new HeaderDialogFragment();
                        bundle = new Bundle();
                        if ("header".equalsIgnoreCase(((Header) items.get(i)).getType())) {
                            bundle.putString("bundle_key", "header");
                        } else if ("notification".equalsIgnoreCase(((Header) items.get(i)).getType())) {
                            bundle.putString("bundle_key", "notification");
                        } else if ("data".equalsIgnoreCase(((Header) items.get(i)).getType())) {
                            bundle.putString("bundle_key", "data");
                        } else if ("request".equalsIgnoreCase(((Header) items.get(i)).getType())) {
                            bundle.putString("bundle_key", "request");
                        } else {
                            return;
                        }
                        bundle.putParcelable("bundle_extra", (Parcelable) items.get(i));
                        headerDialogFragment.setArguments(bundle);
                        headerDialogFragment.show(fragment.getFragmentManager(), "PairAdapter");
                    }
                }
            }
        });
    }

    @Override
    public KeyValueViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored, so every row uses the same layout.
        return new KeyValueViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.key_value_pair_layout, viewGroup, false));
    }

    /**
     * Positions outside the list are ignored, so a row already removed (position -1) removes
     * nothing.
     */
    public void requestRemove(int i) {
        // With two items, for example, positions 0 and 1 pass, while -1 and 2 are ignored.
        if (!items.isEmpty() && i >= 0 && i < items.size()) {
            removeItem(i);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindKeyValue((KeyValueViewHolder) viewHolder, i);
    }

    /**
     * Caches the row's views: the X icon, the clickable details area, and the key and value texts.
     */
    public static class KeyValueViewHolder extends RecyclerView.ViewHolder {
        ImageView cancelImage;
        LinearLayout detailsLayout;
        TextView keyText;
        TextView valueText;

        public KeyValueViewHolder(View view) {
            super(view);
            keyText = view.findViewById(R.id.textViewKey);
            valueText = view.findViewById(R.id.textViewValue);
            cancelImage = view.findViewById(R.id.imageViewCancel);
            detailsLayout = view.findViewById(R.id.linearLayout);
        }
    }
}
