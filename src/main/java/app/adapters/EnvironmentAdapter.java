/*
 * Shows a RecyclerView of badges whose items are either EnvironmentVariable objects or
 * environment-name strings, and wires up each badge's clicks. Variable badges and mode 2 name
 * badges write into a supplied EditText, while mode 1 name badges select, rename or delete an
 * environment. The selection is kept in the "selected_environment" preference, and each change is
 * announced by posting a "REFRESH_VIEW" event on the default EventBus. Renaming starts in
 * showEditDialog, which stores an AlertDialog in the shared dialog field.
 * EnvironmentEditDialogListener and the save and cancel listeners then read and write this
 * adapter's dialog, nameValid and focusedView fields.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Event;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class EnvironmentAdapter extends RecyclerView.Adapter<EnvironmentAdapter.EnvironmentViewHolder> {

    /**
     * Holds mixed EnvironmentVariable and String entries; bindItem picks the rendering by each
     * entry's runtime type.
     */
    private List items = new ArrayList();
    /**
     * The rename dialog currently shown, replaced on every showEditDialog call; package-private so
     * the save and cancel listeners can dismiss it.
     */
    AlertDialog dialog;
    /**
     * Written by the watcher from addNameValidator and by the save listener, and read by the save
     * listener; reset to false whenever a dialog opens.
     */
    boolean nameValid = false;
    /**
     * Set by the save listener to the input to refocus while the name is invalid; null means no
     * blocking check has been armed.
     */
    View focusedView = null;
    private int mode;
    /**
     * Index of the highlighted environment; -1 until a row is clicked or a row is found to match
     * the stored preference.
     */
    private int selectedPosition = -1;
    private EditText environmentNameInput;
    private Fragment fragment;

    /**
     * For the layouts where clicks insert or set text in the given input; fragment stays null
     * here, and confirmDelete and showEditDialog dereference it.
     */
    public EnvironmentAdapter(List items, EditText environmentNameInput, int mode) {
        this.items = items;
        this.environmentNameInput = environmentNameInput;
        this.mode = mode;
    }

    /**
     * For the layout that selects, renames and deletes; environmentNameInput stays null here, and
     * only the variable and mode 2 click handlers read it.
     */
    public EnvironmentAdapter(List items, int mode, Fragment fragment) {
        this.items = items;
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Asks for confirmation and, on Ok, deletes the environment named by the entry at the position
     * captured when the row was bound. The variables read first are handed to handleDeletedItems.
     */
    private void confirmDelete(final int position) {
        new AlertDialog.Builder(fragment.getContext())
                .setMessage(RestController.getInstance().getString(R.string.env_delete_confirmation))
                .setPositiveButton("Ok", (dialog, which) -> {
                    final String name = (String) items.get(position);
                    Utility.getInstance().showToast(RestController.getInstance().getString(R.string.environment_has_been_removed), RestController.getInstance());
                    // Fetched before deleteEnvironment runs, so the rows are read while the
                    // environment still exists.
                    final List deletedVariables = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariables(name);
                    AppDatabase.getInstance(RestController.getInstance()).restClientDao().deleteEnvironment(name);
                    Utility.getInstance().handleDeletedItems(deletedVariables);
                    Event event = new Event();
                    // The adapter's items are not changed here; refreshing the list is left to
                    // whatever handles the posted REFRESH_VIEW event.
                    event.setCode("REFRESH_VIEW");
                    EventBus.getDefault().post(event);
                    dialog.dismiss();
                    Utility.getInstance().logEvent("ENV", "ENV_DELETE", new HashMap<>());
                }).setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        }).show();
    }

    /**
     * Builds a dialog prefilled with the current name. Passing null button listeners only creates
     * the buttons, and EnvironmentEditDialogListener gives them their click handling.
     */
    private void showEditDialog(final String name, final int position) {
        // Clearing focusedView keeps an input from an earlier dialog from blocking the save
        // listener's check.
        nameValid = false;
        focusedView = null;
        View view = fragment.getLayoutInflater().inflate(R.layout.edit_name_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setView(view);
        final EditText nameInput = view.findViewById(R.id.editTextName);
        nameInput.setText(name);
        final TextInputLayout nameLayout = view.findViewById(R.id.nameWrapper);
        nameLayout.setHint("Environment Name");
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        // Button listeners are set on show so the dialog stays open on invalid input
        dialog.setOnShowListener(new EnvironmentEditDialogListener(this, nameInput, nameLayout, name));
        dialog.show();
    }

    /**
     * Attaches a watcher that revalidates after every edit. Trimmed empty text shows "Enter
     * Environment Name", text with anything other than ASCII letters and whitespace shows the
     * alphabets-only error, and only otherwise does nameValid become true. For example, "Dev Env"
     * passes and "Dev2" fails.
     */
    final void addNameValidator(final EditText input, final TextInputLayout layout) {

        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Pattern pattern;
                Matcher matcher;
                final String ALPHA_PATTERN = "^[a-zA-Z\\s]*$";
                pattern = Pattern.compile(ALPHA_PATTERN);
                matcher = pattern.matcher(input.getText().toString().trim());
                // Checked before the pattern because the pattern's * also matches an empty string
                // and would accept it.
                if (TextUtils.isEmpty(input.getText().toString().trim())) {
                    nameValid = false;
                    layout.setErrorEnabled(true);
                    layout.setError("Enter Environment Name");
                } else if (!matcher.matches()) {
                    nameValid = false;
                    layout.setErrorEnabled(true);
                    layout.setError("Please enter alphabets only");
                } else {
                    nameValid = true;
                    layout.setErrorEnabled(false);
                }

            }
        });
    }

    /**
     * Each branch sets the text, colours and click handlers for one entry type. The background
     * casts assume the badge layout's background is a GradientDrawable.
     */
    public void bindItem(final EnvironmentViewHolder holder, final int position) {
        if (items.get(position) instanceof EnvironmentVariable) {
            final EnvironmentVariable variable = (EnvironmentVariable) items.get(position);
            holder.nameText.setText(variable.getName());
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inserts the variable as a placeholder at the cursor; a variable named host
                    // becomes "{{host}}".
                    environmentNameInput.getText().insert(environmentNameInput.getSelectionStart(), String.format("{{%s}}", variable.getName()));
                    Utility.getInstance().logEvent("ENV", "ENV_VAR_CLICK", new HashMap<>());
                }
            });
            GradientDrawable background = (GradientDrawable) holder.itemLayout.getBackground();
            background.setColor(holder.itemLayout.getContext().getResources().getColor(R.color.colorPrimary));
            holder.nameText.setTextColor(holder.itemLayout.getContext().getResources().getColor(R.color.text_icons));
        } else if (items.get(position) instanceof String) {
            // A mode 1 row is highlighted when it is the clicked row or its name matches the
            // stored preference, ignoring case. The highlighted row offers rename, and the other
            // rows offer delete.
            if (1 == mode) {
                final String name = (String) items.get(position);
                holder.nameText.setText(name);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utility.getInstance().writePreference(RestController.getInstance(), "selected_environment", name);
                        Utility.getInstance().logEvent("ENV", "ENV_SELECT", new HashMap<>());
                        // Recorded before notifyDataSetChanged so the rebind highlights this row;
                        // by then the preference written above also matches it.
                        selectedPosition = position;
                        Event event = new Event();
                        event.setCode("REFRESH_VIEW");
                        EventBus.getDefault().post(event);
                        notifyDataSetChanged();
                    }
                });
                // A preference of "dev" matches a row named "Dev", so that row is highlighted and
                // its index is stored.
                if (selectedPosition == position || name.equalsIgnoreCase(Utility.getInstance().readPreference(RestController.getInstance(), "selected_environment", ""))) {
                    GradientDrawable background = (GradientDrawable) holder.itemLayout.getBackground();
                    background.setColor(holder.itemLayout.getContext().getResources().getColor(R.color.colorPrimary));
                    holder.nameText.setTextColor(holder.itemLayout.getContext().getResources().getColor(R.color.text_icons));
                    // Storing the index lets later binds highlight this row by position as well as
                    // by name.
                    selectedPosition = position;
                    // The selected environment has no delete icon here; only its rename icon is
                    // shown.
                    holder.closeButton.setVisibility(View.GONE);
                    holder.editButton.setVisibility(View.VISIBLE);
                } else {
                    GradientDrawable background = (GradientDrawable) holder.itemLayout.getBackground();
                    background.setColor(holder.itemLayout.getContext().getResources().getColor(R.color.color_F9F9F9));
                    holder.nameText.setTextColor(holder.itemLayout.getContext().getResources().getColor(R.color.secondary_text));
                    holder.closeButton.setVisibility(View.VISIBLE);
                    holder.editButton.setVisibility(View.GONE);
                }
                holder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete(position);
                    }
                });
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditDialog(name, position);
                    }
                });
            } else if (2 == mode) {
                final String name = (String) items.get(position);
                holder.nameText.setText(name);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        environmentNameInput.getText().clear();
                        environmentNameInput.setText(name);
                    }
                });
                GradientDrawable background = (GradientDrawable) holder.itemLayout.getBackground();
                background.setColor(holder.itemLayout.getContext().getResources().getColor(R.color.colorPrimary));
                holder.nameText.setTextColor(holder.itemLayout.getContext().getResources().getColor(R.color.text_icons));
                holder.closeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public EnvironmentAdapter.EnvironmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.env_badge_list_item_layout, parent, false);
        return new EnvironmentViewHolder(view);
    }

    /**
     * Empties the list passed in at construction and refills it in place, so the caller's
     * reference sees the new contents; every row is then redrawn.
     */
    public void updateItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(EnvironmentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Caches the badge's views; bindItem toggles the close and edit icons for each row.
     */
    public static class EnvironmentViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        LinearLayout itemLayout;
        ImageView closeButton;
        ImageView editButton;

        public EnvironmentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.textViewEnvVariableName);
            itemLayout = itemView.findViewById(R.id.linearLayout);
            closeButton = itemView.findViewById(R.id.imageViewClose);
            editButton = itemView.findViewById(R.id.imageViewEdit);
        }
    }
}
