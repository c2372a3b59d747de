/*
 * Connects the rename dialog's show event to its button handlers. It carries the adapter, input,
 * error layout and original name that the save and cancel listeners read.
 */
package app.adapters;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

class EnvironmentEditDialogListener implements DialogInterface.OnShowListener {

    final EnvironmentAdapter adapter;
    final EditText nameInput;
    final TextInputLayout nameLayout;
    final String originalName;

    EnvironmentEditDialogListener(final EnvironmentAdapter adapter, final EditText nameInput, final TextInputLayout nameLayout, final String originalName) {
        this.adapter = adapter;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.originalName = originalName;
    }

    /**
     * Runs once the dialog is showing, when getButton can return its buttons. A click listener set
     * directly on a button overrides the builder's automatic dismiss.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = adapter.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new SaveEnvironmentClickListener(this));

        Button cancel = adapter.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancel.setOnClickListener(new CancelEnvironmentClickListener(this));
    }

}
