/*
 * Validates the name typed into the rename dialog and, if it passes, stores it on the tab and
 * closes the dialog. It reads the dialog's views, the adapter and the tab position through the
 * EditDialogShowListener it is built with. It also reads and writes the adapter's nameValid and
 * focusView fields, which showRenameDialog resets before each dialog and which the adapter's text
 * watcher updates as the user types.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.View;

import com.app.restclient.app.RestController;
import com.app.restclient.models.Request;
import com.app.restclient.models.Tab;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PositiveClickListener implements View.OnClickListener {
    final EditDialogShowListener listener;

    PositiveClickListener(EditDialogShowListener editDialogShowListener) {
        this.listener = editDialogShowListener;
    }

    @Override
    public void onClick(View view) {
        // Accepts only letters and whitespace; the empty string also matches, so emptiness is
        // checked separately first. Trimmed input is tested, so " My Request " passes and "Req1"
        // fails on the digit.
        String PATTERN = "^[a-zA-Z\\s]*$";
        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(listener.nameEdit.getText().toString().trim());
        // check if the value is valid and set the error.
        if (TextUtils.isEmpty(this.listener.nameEdit.getText().toString().trim())) {
            listener.tabAdapter.focusView = listener.nameEdit;
            listener.tabAdapter.nameValid = false;
            this.listener.nameWrapper.setError("Enter Request Name");
            this.listener.tabAdapter.addNameValidator(this.listener.nameEdit, this.listener.nameWrapper);
        } else if (!matcher.matches()) {
            listener.tabAdapter.focusView = listener.nameEdit;
            listener.tabAdapter.nameValid = false;
            this.listener.nameWrapper.setError("Please enter alphabets only");
            this.listener.tabAdapter.addNameValidator(this.listener.nameEdit, this.listener.nameWrapper);
        }

        // On a first click with a valid name, focusView is still null, so the rename goes ahead
        // even though nameValid is false. After a failed click, focusView stays set, so the dialog
        // only closes once the attached watcher has set nameValid to true.
        if (!listener.tabAdapter.nameValid && listener.tabAdapter.focusView != null) {
            listener.tabAdapter.focusView.requestFocus();
            return;
        } else {
            if (listener.tabAdapter.focusView != null) {
                listener.tabAdapter.focusView.clearFocus();
            }

            if (listener.tabAdapter.tabs.get(listener.position) instanceof Request) {
                ((Request) listener.tabAdapter.tabs.get(listener.position)).setRequestName(listener.nameEdit.getText().toString().trim());
            } else if (listener.tabAdapter.tabs.get(listener.position) instanceof Tab) {
                ((Tab) listener.tabAdapter.tabs.get(listener.position)).setRequestName(listener.nameEdit.getText().toString().trim());
            }

            // The updated list is passed to RestController before redrawing, and the dialog is
            // dismissed only on this path.
            RestController.getInstance().setItems(listener.tabAdapter.tabs);
            listener.tabAdapter.notifyDataSetChanged();

            listener.tabAdapter.dialog.dismiss();
        }
    }
}
