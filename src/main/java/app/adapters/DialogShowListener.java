/*
 * Rewires the rename dialog's buttons once the dialog is shown, because AlertDialog buttons exist
 * only then and their default handlers always dismiss. Save goes to SaveClickListener, which
 * validates before renaming, and Cancel goes to CancelClickListener. The EditText, its
 * TextInputLayout and the original name are kept here for both listeners to read.
 */
package app.adapters;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

// Replaces the default button handlers so the dialog stays open while the name is invalid
class DialogShowListener implements DialogInterface.OnShowListener {
    final CollectionAdapter adapter;
    final EditText text;
    final TextInputLayout layout;
    /**
     * The name before editing, which renameCollection uses as the old name to match.
     */
    final String name;

    DialogShowListener(CollectionAdapter adapter, EditText text, TextInputLayout layout, String name) {
        this.adapter = adapter;
        this.text = text;
        this.layout = layout;
        this.name = name;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button saveButton = adapter.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        saveButton.setOnClickListener(new SaveClickListener(this));

        Button cancelButton = adapter.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }
}
