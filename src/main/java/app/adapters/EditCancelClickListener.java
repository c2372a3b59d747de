/*
 * Dismisses the header edit dialog held by the adapter when its Cancel button is pressed, saving
 * nothing.
 */
package app.adapters;

import android.view.View;

class EditCancelClickListener implements View.OnClickListener {
  final EditDialogShowListener dialogListener;

  EditCancelClickListener(EditDialogShowListener dialogListener) {
    this.dialogListener = dialogListener;
  }

  @Override
  public void onClick(View view) {
    dialogListener.adapter.editDialog.dismiss();
  }
}
