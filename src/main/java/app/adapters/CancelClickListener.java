package app.adapters;

import android.view.View;

/**
 * Closes the dialog without renaming, replacing Cancel's default handler. One of the three
 * listeners is set: the collection-rename dialog (DialogShowListener), the request-title rename
 * dialog (EditNameDialogListener) or the tab-rename dialog (EditDialogShowListener).
 */
class CancelClickListener implements View.OnClickListener{
    final DialogShowListener listener;
    final EditNameDialogListener nameListener;
    final EditDialogShowListener tabListener;

    CancelClickListener(DialogShowListener listener) {
        this.listener = listener;
        this.nameListener = null;
        this.tabListener = null;
    }

    CancelClickListener(EditNameDialogListener listener) {
        this.listener = null;
        this.nameListener = listener;
        this.tabListener = null;
    }

    CancelClickListener(EditDialogShowListener editDialogShowListener) {
        this.listener = null;
        this.nameListener = null;
        this.tabListener = editDialogShowListener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.adapter.dialog.dismiss();
        } else if (nameListener != null) {
            nameListener.adapter.dialog.dismiss();
        } else {
            // Closes the rename dialog without touching the tab list.
            tabListener.tabAdapter.dialog.dismiss();
        }
    }
}
