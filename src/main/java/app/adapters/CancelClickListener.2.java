package app.adapters;

import android.view.View;

/**
 * Closes the dialog without saving. This is needed because onShow replaced the default close
 * behaviour of the button.
 */
class CancelClickListener implements View.OnClickListener {

    final EditNameDialogListener listener;

    CancelClickListener(EditNameDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.adapter.dialog.dismiss();
    }
}
