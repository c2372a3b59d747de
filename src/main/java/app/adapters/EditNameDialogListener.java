/*
 * Wires the OK and Cancel buttons of the adapter's rename dialog once it is shown. Both listeners
 * get this object, so they can reach the adapter, the name field, its layout, and the id and
 * position of the entry being renamed.
 */
package app.adapters;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

class EditNameDialogListener implements DialogInterface.OnShowListener {

    final CollectionRequestAdapter adapter;
    final EditText nameField;
    final TextInputLayout nameLayout;
    final int id;
    final int position;

    EditNameDialogListener(CollectionRequestAdapter adapter, EditText nameField, TextInputLayout nameLayout, int id, int position) {
        this.adapter = adapter;
        this.nameField = nameField;
        this.nameLayout = nameLayout;
        this.id = id;
        this.position = position;
    }

    @Override
    public void onShow(DialogInterface dialog) {

        // The buttons are fetched in onShow because AlertDialog only returns them after showing.
        // Setting a click listener here replaces the default handler, so OK no longer dismisses
        // the dialog by itself.
        Button okButton = adapter.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new OkClickListener(this));


        Button cancelButton = adapter.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }


}
