/*
 * Attaches custom click handlers to a dialog's buttons once it is shown, for two dialogs: the
 * header key or value edit dialog of HeaderListAdapter and the tab-rename dialog of
 * TabListAdapter. Each constructor fills only its own dialog's fields and sets the other group to
 * null, false or 0, and onShow picks its branch by whether tabAdapter is set. The click listeners
 * it creates read the dialog state back through this object.
 */
package app.adapters;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

class EditDialogShowListener implements DialogInterface.OnShowListener {
  final HeaderListAdapter adapter;
  final EditText editText;
  final TextInputLayout layout;
  final boolean isKey;
  final String parentKey;
  final String oldText;
  // The tab-rename dialog of TabListAdapter uses these instead.
  final TabListAdapter tabAdapter;
  final EditText nameEdit;
  final TextInputLayout nameWrapper;
  final int position;

  EditDialogShowListener(HeaderListAdapter adapter, EditText editText, TextInputLayout layout, boolean isKey, String parentKey, String oldText) {
    this.adapter = adapter;
    this.editText = editText;
    this.layout = layout;
    this.isKey = isKey;
    this.parentKey = parentKey;
    this.oldText = oldText;
    this.tabAdapter = null;
    this.nameEdit = null;
    this.nameWrapper = null;
    this.position = 0;
  }

  EditDialogShowListener(TabListAdapter tabListAdapter, EditText editText, TextInputLayout nameLayout, int position) {
    this.adapter = null;
    this.editText = null;
    this.layout = null;
    this.isKey = false;
    this.parentKey = null;
    this.oldText = null;
    this.tabAdapter = tabListAdapter;
    this.nameEdit = editText;
    this.nameWrapper = nameLayout;
    this.position = position;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    // Tab-rename mode; all header fields are null here, so the method must return before reaching
    // them.
    if (tabAdapter != null) {
      tabAdapter.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PositiveClickListener(this));

      tabAdapter.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new CancelClickListener(this));
      return;
    }
    // Replacing the positive and negative buttons' click listeners stops the dialog from closing
    // on its own.
    adapter.editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new EditConfirmClickListener(this));
    adapter.editDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new EditCancelClickListener(this));
  }
}
