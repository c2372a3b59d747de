/*
 * Handles Save in the collection rename dialog. A blank name marks the field invalid, shows an
 * error, starts live validation and keeps the dialog open with focus on the field. Otherwise it
 * renames the original name to the trimmed text and dismisses the dialog.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final DialogShowListener listener;

    SaveClickListener(DialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (TextUtils.isEmpty(listener.text.getText().toString().trim())) {
            listener.adapter.focusView = listener.text;
            listener.adapter.nameValid = false;
            listener.layout.setError("Enter Name");
            listener.adapter.watchNameField(listener.text, listener.layout);
        }
        // Returns while a blank save has happened and the name is not yet corrected. If focusView
        // is still null, a first save of the prefilled name passes.
        if (!listener.adapter.nameValid && listener.adapter.focusView != null) {
            listener.adapter.focusView.requestFocus();
            return;
        }
        if (listener.adapter.focusView != null) {
            listener.adapter.focusView.clearFocus();
        }
        listener.adapter.renameCollection(listener.text.getText().toString().trim(), listener.name);
        listener.adapter.dialog.dismiss();
    }
}
