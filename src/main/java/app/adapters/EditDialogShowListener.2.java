package app.adapters;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Wires the dialog buttons once the dialog is shown, because getButton returns null before then.
 * Replacing their click listeners keeps the dialog open until a handler dismisses it.
 */
class EditDialogShowListener implements DialogInterface.OnShowListener {
    final TabListAdapter adapter;
    final EditText nameEdit;
    final TextInputLayout nameWrapper;
    final int position;

    EditDialogShowListener(TabListAdapter tabListAdapter, EditText editText, TextInputLayout nameLayout, int position) {
        this.adapter = tabListAdapter;
        this.nameEdit = editText;
        this.nameWrapper = nameLayout;
        this.position = position;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        adapter.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PositiveClickListener(this));

        adapter.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CancelClickListener(this));
    }
}
