/*
 * Turns a JSON string into a flat list of Node rows that this RecyclerView shows as an indented
 * tree. bindJson parses the text and expands the whole tree through the recursive open, which
 * inserts each child right after its parent, so the list stays in depth-first order. close drops
 * the run of deeper rows that follows a row. The adapter reads the shared rows list and textSize,
 * and its click handler calls open or close on the tapped row, then redraws every row.
 */
package com.app.restclient.utils.json_viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows JSON as a tree, one row per value, indented by depth. Objects and arrays open with every
 * level shown; tapping one folds or unfolds its children. Text that is not JSON shows as one row.
 */
public class JsonRecyclerView extends RecyclerView {

    /**
     * Rows in display order: a row's descendants follow it directly and all have greater depth,
     * which is how close finds where a subtree ends.
     */
    private final List<Node> rows = new ArrayList<>();
    /**
     * In sp, applied to each row when it is bound.
     */
    private float textSize = 14;

    public JsonRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public JsonRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new NodeAdapter());
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // Rebinds every row so rows already on screen pick up the new size.
        getAdapter().notifyDataSetChanged();
    }

    public void bindJson(String json) {
        rows.clear();
        Object value;
        try {
            // nextValue reads only the first value, so a bare number, string or literal also
            // counts as JSON; text after that value is not checked.
            value = new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            // On a parse error the raw text becomes the root value and shows as one quoted string
            // row.
            value = json;
        }
        // The root has no key, so its row shows no name.
        rows.add(new Node(null, value, 0));
        // Expands every level, since open recurses into each child.
        open(0);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Puts the children of the row at index right after it, each opened in turn. Returns the
     * index after the last row added.
     */
    private int open(int index) {
        Node node = rows.get(index);
        node.open = true;
        // next is where the following child goes, after the previous child and all rows its own
        // open added. With a root object at 0 holding one array of two items, the array lands at
        // 1, its items at 2 and 3, and open returns 4.
        int next = index + 1;
        if (node.value instanceof JSONObject) {
            JSONObject object = (JSONObject) node.value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                rows.add(next, new Node(key, object.opt(key), node.depth + 1));
                next = open(next);
            }
        } else if (node.value instanceof JSONArray) {
            JSONArray array = (JSONArray) node.value;
            for (int i = 0; i < array.length(); i++) {
                // Array children are named by index, so they show as "0": and so on.
                rows.add(next, new Node(String.valueOf(i), array.opt(i), node.depth + 1));
                next = open(next);
            }
        }
        // For a scalar no rows are added and this is index + 1.
        return next;
    }

    /**
     * Removes the row's subtree; a later open rebuilds children from the value, so nested
     * containers come back fully expanded, not as they were left.
     */
    private void close(int index) {
        Node node = rows.get(index);
        node.open = false;
        while (index + 1 < rows.size() && rows.get(index + 1).depth > node.depth) {
            rows.remove(index + 1);
        }
    }

    /**
     * key is the object key or array index, null for the root; open only changes the display of
     * objects and arrays.
     */
    static class Node {
        final String key;
        final Object value;
        final int depth;
        boolean open;

        Node(String key, Object value, int depth) {
            this.key = key;
            this.value = value;
            this.depth = depth;
        }

        @Override
        public String toString() {
            // Containers show an arrow for their state and their child count, e.g. ▸ "items": [3]
            // for a folded three-item array.
            String name = key == null ? "" : "\"" + key + "\": ";
            if (value instanceof JSONObject) {
                return (open ? "▾ " : "▸ ") + name + "{" + ((JSONObject) value).length() + "}";
            } else if (value instanceof JSONArray) {
                return (open ? "▾ " : "▸ ") + name + "[" + ((JSONArray) value).length() + "]";
            } else if (value instanceof String) {
                // Strings are quoted and escaped; numbers and booleans use their plain string
                // form.
                return name + JSONObject.quote((String) value);
            }
            return name + value;
        }
    }

    class NodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            Node node = rows.get(position);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // Indents 32 px per depth level.
            textView.setPadding(node.depth * 32, 4, 4, 4);
            textView.setText(node.toString());
            // The listener is set again on every bind and reads the position at tap time, since
            // rows can shift after binding.
            textView.setOnClickListener(v -> {
                int index = holder.getAdapterPosition();
                // Taps on scalar rows, or on rows no longer in the adapter, do nothing.
                if (index == NO_POSITION || !(rows.get(index).value instanceof JSONObject || rows.get(index).value instanceof JSONArray)) {
                    return;
                }
                if (rows.get(index).open) {
                    close(index);
                } else {
                    open(index);
                }
                // A full refresh, because open and close add or remove any number of rows.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
