/*
 * Validates the rename dialog's name when OK is tapped. On failure it keeps the dialog open with
 * an error; otherwise it passes the trimmed name to the adapter. It reads and writes the adapter's
 * shared focusView and nameValid.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OkClickListener implements View.OnClickListener {

    final EditNameDialogListener listener;

    OkClickListener(EditNameDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {


        // Allows only ASCII letters and whitespace. It also matches an empty string, which is why
        // emptiness is checked separately first; e.g. "Anna Lee" passes and "Anna2" fails.
        String userNameRegex = "^[a-zA-Z\\s]*$";
        Pattern userNamePattern = Pattern.compile(userNameRegex);
        Matcher matcher = userNamePattern.matcher(listener.nameField.getText().toString().trim());

        // Each failure branch marks the field for focus, sets nameValid to false and attaches a
        // validator through addNameValidator.
        if (TextUtils.isEmpty(listener.nameField.getText().toString().trim())) {
            listener.adapter.focusView = listener.nameField;
            listener.adapter.nameValid = false;
            listener.nameLayout.setError("Enter Name");
            listener.adapter.addNameValidator(listener.nameField, listener.nameLayout);

        } else if(!matcher.matches()) {
            listener.adapter.focusView = listener.nameField;
            listener.adapter.nameValid = false;
            listener.nameLayout.setError("Please enter alphabets only");
            listener.adapter.addNameValidator(listener.nameField, listener.nameLayout);
        }

        // This method never sets nameValid to true itself, so the result also depends on what the
        // adapter's validator last stored.
        if (!listener.adapter.nameValid && listener.adapter.focusView != null) {
            listener.adapter.focusView.requestFocus();
        } else {
            if (listener.adapter.focusView != null) {
                listener.adapter.focusView.clearFocus();
            }
            // The trimmed name is sent with the id and position captured when the dialog was
            // built. The dialog is dismissed only on this path.
            listener.adapter.renameRequest(listener.nameField.getText().toString().trim(), listener.id, listener.position);
            listener.adapter.dialog.dismiss();

        }
    }
}
