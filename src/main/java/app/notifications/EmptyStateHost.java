/*
 * Base fragment for a list screen whose adapter toggles emptyView as items change.
 */
package app.notifications;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A screen with a list and a view shown in its place while the list is empty; the list's adapter
 * (NotificationAdapter) shows and hides emptyView as the items change.
 */
public abstract class EmptyStateHost extends Fragment {

    /**
     * Null until a subclass assigns it, which NotificationFragment does in onCreateView.
     */
    public View emptyView;
}
