package app.adapters;

import android.view.View;

/**
 * Closes the dialog without renaming, replacing Cancel's default handler.
 */
class CancelClickListener implements View.OnClickListener{
    final DialogShowListener listener;

    CancelClickListener(DialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.adapter.dialog.dismiss();
    }
}
