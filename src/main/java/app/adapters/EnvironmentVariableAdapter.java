/*
 * Lists environment variables in a RecyclerView, showing each one's name and value with edit and
 * delete icons. Edit opens an EnvironmentDialog fragment that receives the variable as a
 * Parcelable argument. Delete asks for confirmation, then removes the variable by name from the
 * database, posts a "REFRESH_VIEW" event and passes the rows it read beforehand to Utility. The
 * rows change only through updateVariables. The fragment supplies the context for the delete
 * confirmation and the fragment manager for the edit dialog.
 */
package app.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Event;
import com.app.restclient.models.Header;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.EnvironmentDialog;
import org.greenrobot.eventbus.EventBus;

public class EnvironmentVariableAdapter extends RecyclerView.Adapter<EnvironmentVariableAdapter.EnvironmentVariableViewHolder> {

    /**
     * Starts empty, so no rows appear until updateVariables is called; only EnvironmentVariable
     * entries are drawn.
     */
    private List variables = new ArrayList();
    private Fragment fragment;


    public EnvironmentVariableAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Both the lookup and the delete are keyed by the variable's name, not its position. The rows
     * fetched beforehand are handed to handleDeletedItems after the refresh event is posted.
     */
    private void confirmDeleteVariable(final int position) {
        new AlertDialog.Builder(fragment.getContext())
                .setMessage(RestController.getInstance().getString(R.string.env_variable_delete_confirmation))
                .setPositiveButton("Ok", (dialog, which) -> {
                    EnvironmentVariable variable = (EnvironmentVariable) variables.get(position);
                    // Read before the delete so the rows are still present to collect.
                    List deletedVariables = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentVariablesByName(variable.getName());
                    AppDatabase.getInstance(RestController.getInstance()).restClientDao().deleteEnvironmentVariable(variable.getName());
                    Event event = new Event();
                    event.setCode("REFRESH_VIEW");
                    EventBus.getDefault().post(event);
                    Utility.getInstance().handleDeletedItems(deletedVariables);
                    Utility.getInstance().showToast(RestController.getInstance().getString(R.string.environment_variable_has_been_removed), RestController.getInstance());
                    Utility.getInstance().logEvent("ENV", "ENV_VAR_DELETE", new HashMap<>());
                    dialog.dismiss();
                }).setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        }).show();
    }


    /**
     * The variable's name and value pass through a Header before being shown; only its key and
     * value are read back.
     */
    public void bindVariable(EnvironmentVariableViewHolder holder, int position) {
        if (variables.get(position) instanceof EnvironmentVariable) {
            final EnvironmentVariable variable = (EnvironmentVariable) variables.get(position);
            final Header header = new Header();
            header.setKey(variable.getName());
            header.setValue(variable.getValue());
            holder.nameText.setText(header.getKey());
            holder.valueText.setText(header.getValue());
            // A lone variable has no delete icon, so a single row hides it and two or more rows
            // show it.
            int visibility = variables.size() == 1 ? View.GONE : View.VISIBLE;
            holder.deleteButton.setVisibility(visibility);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EnvironmentDialog dialog = new EnvironmentDialog();
                    Bundle bundle = new Bundle();
                    // The arguments are stored under "bundle_key" and "bundle_extra". Renaming
                    // either key changes what EnvironmentDialog receives.
                    bundle.putString("bundle_key", "env_variable");
                    // putParcelable requires EnvironmentVariable to be Parcelable; the dialog
                    // reads the variable back from these arguments.
                    bundle.putParcelable("bundle_extra", variable);
                    dialog.setArguments(bundle);
                    dialog.show(fragment.getFragmentManager(), EnvironmentDialog.class.getName());
                    Utility.getInstance().logEvent("ENV", "ENV_VAR_EDIT", new HashMap<>());
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDeleteVariable(position);
                }
            });
        }
    }

    @Override
    public EnvironmentVariableAdapter.EnvironmentVariableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.env_variable_list_item_layout, parent, false);
        return new EnvironmentVariableViewHolder(view);
    }

    /**
     * Clears and refills the internal list, copying the given entries instead of keeping the
     * caller's list, then redraws all rows.
     */
    public void updateVariables(List variables) {
        this.variables.clear();
        this.variables.addAll(variables);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return variables.size();
    }

    @Override
    public void onBindViewHolder(EnvironmentVariableViewHolder holder, int position) {
        bindVariable(holder, position);
    }

    /**
     * Looks up the row's views once when it is inflated.
     */
    public static class EnvironmentVariableViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, valueText;
        ImageView deleteButton, editButton;

        public EnvironmentVariableViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.textViewEnvVariableValue);
            nameText = itemView.findViewById(R.id.textViewEnvVariableName);
            deleteButton = itemView.findViewById(R.id.imageViewDelete);
            editButton = itemView.findViewById(R.id.imageViewEdit);
        }
    }
}
