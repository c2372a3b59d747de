/*
 * Contract that ItemListBuilder's adapter calls once per bound row.
 */
package com.app.restclient.utils.recycler;

import android.view.View;

import java.util.Map;

/**
 * Fills one row: views holds the row's views by the ids given to ItemListBuilder.withViewIds.
 */
public interface ViewBinder {
    void bind(int position, Map<Integer, View> views);
}
