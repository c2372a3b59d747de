/*
 * Callback that a list screen implements so it can be asked to reload with a filter text.
 */
package app.listeners;

import android.content.Context;

/**
 * Implemented by a screen that lists items: onFilter reloads the list, getContext gives the
 * screen's context.
 */
public interface FilterListener {

    void onFilter(String text);

    Context getContext();
}
