/*
 * Closes the rename dialog without saving when its cancel button is pressed, through the adapter's
 * shared dialog field.
 */
package app.adapters;

import android.view.View;

class CancelEnvironmentClickListener implements View.OnClickListener {

    final EnvironmentEditDialogListener listener;

    CancelEnvironmentClickListener(final EnvironmentEditDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.adapter.dialog.dismiss();
    }

}
