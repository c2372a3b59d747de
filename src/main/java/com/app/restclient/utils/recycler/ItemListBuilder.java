/*
 * Collects a context, item list, row layout, view ids and a ViewBinder, then into sets an adapter
 * that inflates the layout for each holder and passes the binder the views it found. The binder
 * must be set before the list binds its first row, since onBindViewHolder calls it directly.
 */
package com.app.restclient.utils.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a simple list adapter: one row layout per item, whose views (looked up by id) are handed
 * to a ViewBinder with the row's position.
 */
public class ItemListBuilder {

    private final Context context;
    private final List items;
    private final int layout;
    /**
     * Empty by default, so rows get an empty views map unless withViewIds is called.
     */
    private int[] viewIds = new int[0];
    private ViewBinder binder;

    public ItemListBuilder(Context context, List items, @LayoutRes int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout;
    }

    public ItemListBuilder withViewIds(int... viewIds) {
        // The array is kept as given, and each holder reads this field when it is created.
        this.viewIds = viewIds;
        return this;
    }

    public ItemListBuilder withBinder(ViewBinder binder) {
        this.binder = binder;
        return this;
    }

    public void into(RecyclerView recyclerView) {
        recyclerView.setAdapter(new RecyclerView.Adapter<ItemViewHolder>() {
            @NonNull
            @Override
            public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Views are looked up once per holder and reused on every bind.
                return new ItemViewHolder(LayoutInflater.from(context).inflate(layout, parent, false), viewIds);
            }

            @Override
            public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
                // The binder gets only the position, not the item.
                binder.bind(position, holder.views);
            }

            @Override
            public int getItemCount() {
                // Read from the list on each call, so list changes show once the adapter is
                // notified.
                return items.size();
            }
        });
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final Map<Integer, View> views = new HashMap<>();

        ItemViewHolder(View itemView, int[] viewIds) {
            super(itemView);
            for (int id : viewIds) {
                // An id missing from the layout maps to null; a repeated id keeps one entry.
                views.put(id, itemView.findViewById(id));
            }
        }
    }
}
