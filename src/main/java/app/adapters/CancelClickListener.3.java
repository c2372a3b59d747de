package app.adapters;

import android.view.View;

/**
 * Closes the rename dialog without touching the tab list.
 */
class CancelClickListener implements View.OnClickListener {
    final EditDialogShowListener listener;

    CancelClickListener(EditDialogShowListener editDialogShowListener) {
        this.listener = editDialogShowListener;
    }

    @Override
    public void onClick(View view) {
        listener.adapter.dialog.dismiss();
    }
}
