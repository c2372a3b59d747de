/*
 * Handles the Ok button of the rename dialog. It validates the typed name and refuses a name
 * already in use. On success it renames the environment in the database, marked "NOT_SYNCED",
 * carries the selected-environment preference over to the new name and posts a "REFRESH_VIEW"
 * event. The validation state lives on the adapter and is shared with the watcher from
 * addNameValidator.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.View;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.Event;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.Utility;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

class SaveEnvironmentClickListener implements View.OnClickListener {

    final EnvironmentEditDialogListener listener;

    SaveEnvironmentClickListener(final EnvironmentEditDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        EnvironmentAdapter adapter = listener.adapter;
        // An empty name arms the check: the input becomes the view to refocus, nameValid is
        // cleared and the live validator is attached, so the next block returns.
        if (TextUtils.isEmpty(listener.nameInput.getText().toString().trim())) {
            adapter.focusedView = listener.nameInput;
            adapter.nameValid = false;
            listener.nameLayout.setError("Enter Environment Name");
            adapter.addNameValidator(listener.nameInput, listener.nameLayout);
        }
        // Blocks only once the check has been armed and the watcher has not yet set nameValid;
        // when focusedView is null the save goes ahead.
        if (!adapter.nameValid && adapter.focusedView != null) {
            adapter.focusedView.requestFocus();
            return;
        }
        if (adapter.focusedView != null)
            adapter.focusedView.clearFocus();
        String name = listener.nameInput.getText().toString().trim();
        // Only rename when no environment with the new name exists yet
        if (AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentCount(name) == 0) {
            AppDatabase.getInstance(RestController.getInstance()).restClientDao().renameEnvironment(name, listener.originalName, "NOT_SYNCED");
            Utility.getInstance().showToast(RestController.getInstance().getString(R.string.environment_has_been_updated), RestController.getInstance());
            // The comparison ignores case, so a selection stored as "dev" follows a rename of
            // "Dev".
            if (Utility.getInstance().readPreference(RestController.getInstance(), "selected_environment", "").equalsIgnoreCase(listener.originalName)) {
                Utility.getInstance().writePreference(RestController.getInstance(), "selected_environment", name);
            }
            Event event = new Event();
            event.setCode("REFRESH_VIEW");
            EventBus.getDefault().post(event);
            Utility.getInstance().logEvent("ENV", "ENV_NAME_UPDATE", new HashMap<>());
            adapter.dialog.dismiss();
        } else {
            // The dialog stays open when the name is taken, so another name can be entered.
            Utility.getInstance().showToast(RestController.getInstance().getString(R.string.environment_already_exist), RestController.getInstance());
        }
    }
}
