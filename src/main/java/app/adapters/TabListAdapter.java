/*
 * Drives a horizontal strip of tabs in a RecyclerView, where one entry, an AddTab whose type is
 * "ADD", is drawn as an add button and every other entry as a tab chip. The index of the
 * highlighted tab is held in selectedIndex, and binding the highlighted tab loads it into the host
 * fragment or resets the host. Adding, closing and renaming all change the shared tabs list, hand
 * it to RestController.setItems and redraw everything. The rename dialog keeps its validation
 * state in package-private fields that PositiveClickListener reads and writes.
 */
package app.adapters;

import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.request.RequestResponseFragment;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.models.AddTab;
import com.app.restclient.models.Request;
import com.app.restclient.models.Tab;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TabListAdapter extends RecyclerView.Adapter {

    /**
     * Holds a mix of AddTab, Request and Tab objects; the constructor replaces it with the
     * caller's list, and getItems returns that same list.
     */
    List tabs = new ArrayList<>();
    private RequestResponseFragment host;
    private int selectedIndex = 0;
    /**
     * Maximum tab count read under the "REST" key. It stays 0 until the background load started in
     * the constructor has written it; volatile, so the UI thread sees that write.
     */
    private volatile int tabLimit = 0;

    public TabListAdapter(List tabs, RequestResponseFragment host) {
        this.tabs = tabs;
        this.host = host;

        // Runs off the UI thread; until it finishes, tabLimit is 0.
        new BackgroundHelper().executeCode(() -> loadTabLimit());
    }

    private void loadTabLimit() {
        tabLimit = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getTabLimit("REST");
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView closeButton;
        TextView nameText;
        ImageView editButton;

        public TabViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.relativeLayout);
            closeButton = view.findViewById(R.id.imageViewCloseTab);
            nameText = view.findViewById(R.id.textViewRequestName);
            editButton = view.findViewById(R.id.imageViewEdit);
        }
    }

    public static class AddTabViewHolder extends RecyclerView.ViewHolder {
        ImageView addButton;

        public AddTabViewHolder(View view) {
            super(view);

            addButton = view.findViewById(R.id.imageViewAddTab);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gets the add-button layout; 0 and any other value get the tab chip layout.
        switch (viewType) {
            case 1 :
                View addTabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_tab_layout, parent, false);
                return new AddTabViewHolder(addTabView);

            case 0:
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_list_item_layout, parent, false);
                return new TabViewHolder(view);

        }
    }

    public List getItems() {
        return tabs;
    }

    public int getCurrentPosition() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only an AddTab whose type equals "ADD", ignoring case, is drawn as the add button.
        if (tabs.get(position) instanceof AddTab && "ADD".equalsIgnoreCase(((AddTab) tabs.get(position)).getTypeOfObject())) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (tabs.get(position) instanceof AddTab && ((AddTab) tabs.get(position)).getTypeOfObject().equalsIgnoreCase("ADD")) {
            ((AddTabViewHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The size includes the add-button entry, so both limits count it.
                    int size = tabs.size();
                    // While tabLimit is still 0, this branch is taken for any size.
                    if (size >= tabLimit) {
                        Utility.getInstance().showToast(RestController.getInstance().getString(R.string.please_update_tab_limit_from_settings), RestController.getInstance());
                        Utility.getInstance().logEvent("TAB", "MAX_TAB_SETTINGS_LIMIT", new HashMap<>());
                    } else if (size >= 31) {
                        Utility.getInstance().showToast(RestController.getInstance().getString(R.string.maximum_tabs_is_allowed_only), RestController.getInstance());
                        Utility.getInstance().logEvent("TAB", "MAX_TAB_LIMIT", new HashMap<>());
                    } else {
                        // Inserting at size - 1 puts the new tab just before the final entry. For
                        // example, with [Tab, Tab, Add] and the button at position 2, the new tab
                        // lands at 2 and the button moves to 3. Setting selectedIndex to the
                        // button's old position therefore selects the new tab.
                        tabs.add(tabs.size() - 1, new Tab("DUMMY"));
                        selectedIndex = position;
                        RestController.getInstance().setItems(tabs);
                        notifyDataSetChanged();
                        Utility.getInstance().logEvent("TAB", "ADD_TAB", new HashMap<>());
                    }
                }
            });

        } else {
            /**code for TabViewHolder*/
            TabViewHolder viewHolder = (TabViewHolder) holder;

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redrawing all rows is needed so the old selection loses its highlight and
                    // the new one gains it.
                    selectedIndex = position;
                    notifyDataSetChanged();
                    Utility.getInstance().logEvent("TAB", "SWITCH_TAB", new HashMap<>());
                }
            });

            viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // After removal, the left neighbour is selected, or the first entry if
                    // position 0 was closed. For example, closing position 3 selects 2.
                    tabs.remove(position);

                    if (position == 0) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = position - 1;
                    }

                    RestController.getInstance().setItems(tabs);
                    notifyDataSetChanged();
                    Utility.getInstance().logEvent("TAB", "CLOSE_TAB", new HashMap<>());
                }
            });

            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request is checked before Tab; other entry types open no dialog, but the
                    // event is still logged.
                    if (tabs.get(position) instanceof Request) {
                        showRenameDialog(((Request) tabs.get(position)).getRequestName(), position);
                    } else if (tabs.get(position) instanceof Tab) {
                        showRenameDialog(((Tab) tabs.get(position)).getRequestName(), position);
                    }
                    Utility.getInstance().logEvent("TAB", "EDIT_TAB", new HashMap<>());
                }
            });


            // With two entries, one tab plus the add button, the selected tab hides its close
            // button, so the last tab cannot be closed. Both selected branches then either load
            // the Request into the host's pager or reset the host for a plain tab.
            if (tabs.size() == 2 && selectedIndex == position) {
                GradientDrawable bgShape = (GradientDrawable) viewHolder.container.getBackground();
                bgShape.setColor(viewHolder.container.getContext().getResources().getColor(R.color.color_F9F9F9));
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.nameText.setTextColor(viewHolder.container.getContext().getResources().getColor(R.color.secondary_text));

                if (tabs.get(position) instanceof Request) {
                    host.refreshPagerWithRequest(((Request) tabs.get(position)));
                } else {
                    host.reset();
                }

            } else if (selectedIndex == position) {
                GradientDrawable bgShape = (GradientDrawable) viewHolder.container.getBackground();
                bgShape.setColor(viewHolder.container.getContext().getResources().getColor(R.color.color_F9F9F9));
                viewHolder.closeButton.setVisibility(View.VISIBLE);
                viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.nameText.setTextColor(viewHolder.container.getContext().getResources().getColor(R.color.secondary_text));

                if (tabs.get(position) instanceof Request) {
                    host.refreshPagerWithRequest(((Request) tabs.get(position)));
                } else {
                    host.reset();
                }

            } else {
                // Unselected tabs show neither close nor edit, so those actions are reachable only
                // on the selected tab.
                GradientDrawable bgShape = (GradientDrawable) viewHolder.container.getBackground();
                bgShape.setColor(viewHolder.container.getContext().getResources().getColor(R.color.colorPrimary));
                viewHolder.closeButton.setVisibility(View.GONE);
                viewHolder.editButton.setVisibility(View.GONE);
                viewHolder.nameText.setTextColor(viewHolder.container.getContext().getResources().getColor(R.color.text_icons));
            }

            // A missing or empty name falls back to "Untitled" at position 0 and to "Untitled-"
            // plus the position elsewhere, for example "Untitled-2".
            if (tabs.get(position) instanceof Request && !TextUtils.isEmpty(((Request) tabs.get(position)).getRequestName())) {
                viewHolder.nameText.setText(((Request) tabs.get(position)).getRequestName());
            } else if (tabs.get(position) instanceof Tab && !TextUtils.isEmpty(((Tab) tabs.get(position)).getRequestName())) {
                viewHolder.nameText.setText(((Tab) tabs.get(position)).getRequestName());
            } else {
                if (position == 0) {
                    viewHolder.nameText.setText("Untitled");
                } else {
                    viewHolder.nameText.setText("Untitled-"+position);
                }
            }
        }

    }

    // Dialog for rename a tab
    AlertDialog dialog;
    /**
     * Rename-dialog state shared with PositiveClickListener. It is set to false on each dialog
     * open and on each failed check, and set to true only by the watcher from addNameValidator.
     */
    boolean nameValid = false;
    /**
     * The view to focus after a failed check; it is null until the first invalid submit of the
     * current dialog.
     */
    View focusView = null;

    /**
     * Clears the validation state left by any earlier dialog before building a new one, and keeps
     * the dialog in the dialog field so it can be dismissed from outside.
     */
    private void showRenameDialog(String name, int position) {
        nameValid = false;
        focusView = null;
        View view = host.getLayoutInflater().inflate(R.layout.edit_name_layout, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(host.getContext());
        alertBuilder.setView(view);
        final EditText nameEdit = view.findViewById(R.id.editTextName);
        nameEdit.setText(name);
        final TextInputLayout nameWrapper = view.findViewById(R.id.nameWrapper);
        nameWrapper.setHint("Request Name");
        // The OK button is created with a null listener; the show listener set below is given this
        // adapter, both views and the tab position.
        alertBuilder.setPositiveButton(android.R.string.ok, null);
        alertBuilder.setNegativeButton(android.R.string.cancel, null);
        dialog = alertBuilder.create();
        dialog.setOnShowListener(new EditDialogShowListener(this, nameEdit, nameWrapper, position));
        dialog.show();
    }

    /**
     * Add name validation of not blank and limited to alphabets and whitespace
     *
     * @param editText  represents the EditText entered for valid name
     * @param nameLayout represents the layout for Name
     */
    final void addNameValidator(final EditText editText, final TextInputLayout nameLayout) {
        // Checks the name again after every edit, using the same empty and letters-and-whitespace
        // rules as the OK click, and clears the error once the name passes.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String PATTERN = "^[a-zA-Z\\s]*$";
                Pattern pattern = Pattern.compile(PATTERN);
                Matcher matcher = pattern.matcher(editText.getText().toString().trim());
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    nameValid = false;
                    nameLayout.setErrorEnabled(true);
                    nameLayout.setError("Enter Request Name");
                } else if (!matcher.matches()) {
                    nameValid = false;
                    nameLayout.setErrorEnabled(true);
                    nameLayout.setError("Please enter alphabets only");
                } else {
                    nameValid = true;
                    nameLayout.setErrorEnabled(false);
                }
            }
        });
    }
}
