/*
 * Handles the header edit dialog's OK button. A blank entry marks the field invalid, shows an
 * error, starts live validation and keeps the dialog open; otherwise the trimmed text is applied
 * and the dialog closes.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.View;

class EditConfirmClickListener implements View.OnClickListener {
  final EditDialogShowListener dialogListener;

  EditConfirmClickListener(EditDialogShowListener dialogListener) {
    this.dialogListener = dialogListener;
  }

  @Override
  public void onClick(View view) {
    if (TextUtils.isEmpty(dialogListener.editText.getText().toString().trim())) {
      dialogListener.adapter.pendingFocus = dialogListener.editText;
      dialogListener.adapter.keyValid = false;
      dialogListener.layout.setError(dialogListener.isKey ? "Enter Key" : "Enter Value");
      dialogListener.adapter.addValidationWatcher(dialogListener.editText, dialogListener.layout, dialogListener.isKey);
    }
    // The dialog stays open only while keyValid is false and a field has been marked for focus; on
    // a first non-blank submit pendingFocus is still null, so the edit goes through.
    if (!dialogListener.adapter.keyValid && dialogListener.adapter.pendingFocus != null) {
      dialogListener.adapter.pendingFocus.requestFocus();
    } else {
      if (dialogListener.adapter.pendingFocus != null) {
        dialogListener.adapter.pendingFocus.clearFocus();
      }
      dialogListener.adapter.applyHeaderEdit(dialogListener.editText.getText().toString().trim(), dialogListener.parentKey, dialogListener.isKey, dialogListener.oldText);
      dialogListener.adapter.editDialog.dismiss();
    }
  }
}
