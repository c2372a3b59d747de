package app.adapters;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Attaches the real button handlers once the dialog is showing.
 */
class EditDialogShowListener implements DialogInterface.OnShowListener {
  final HeaderListAdapter adapter;
  final EditText editText;
  final TextInputLayout layout;
  final boolean isKey;
  final String parentKey;
  final String oldText;

  EditDialogShowListener(HeaderListAdapter adapter, EditText editText, TextInputLayout layout, boolean isKey, String parentKey, String oldText) {
    this.adapter = adapter;
    this.editText = editText;
    this.layout = layout;
    this.isKey = isKey;
    this.parentKey = parentKey;
    this.oldText = oldText;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    // -1 and -2 are the positive and negative button ids. Replacing their click listeners stops
    // the dialog from closing on its own.
    adapter.editDialog.getButton(-1).setOnClickListener(new EditConfirmClickListener(this));
    adapter.editDialog.getButton(-2).setOnClickListener(new EditCancelClickListener(this));
  }
}
