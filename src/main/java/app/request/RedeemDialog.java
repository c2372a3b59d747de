/*
 * Dialog that shows a message passed in its arguments and offers either closing it or moving to
 * the login screen. newInstance stores the arguments, onCreateView only inflates the layout, and
 * onViewCreated then binds the views, sets the click listener and logs the open event. The login
 * choice starts LoginActivity from the host activity and closes the dialog.
 */
package app.request;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.app.restclient.R;
import com.app.restclient.ui.login.LoginActivity;
import com.app.restclient.utils.Utility;

import java.util.HashMap;

public class RedeemDialog extends DialogFragment implements View.OnClickListener {

    private TextView descriptionText;
    private TextView loginText;
    private TextView cancelText;


    private void setListeners() {
        cancelText.setOnClickListener(this);
        loginText.setOnClickListener(this);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * getArguments() is dereferenced directly, so the dialog must be created through newInstance
     * or otherwise given arguments; a missing MESSAGE key leaves the description empty.
     */
    private void bindViews(View view) {
        cancelText = view.findViewById(R.id.textViewCancel);
        loginText = view.findViewById(R.id.textViewLogin);
        descriptionText = view.findViewById(R.id.textViewDescription);
        descriptionText.setText(getArguments().getString("MESSAGE"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_redeem_dialog, container, false);
    }

    /**
     * The values go into the arguments bundle, so they survive the fragment being recreated;
     * bindViews reads MESSAGE from it.
     */
    public static RedeemDialog newInstance(String name, String message, String category) {
        RedeemDialog dialog = new RedeemDialog();
        Bundle bundle = new Bundle();
        bundle.putString("NAME", name);
        bundle.putString("MESSAGE", message);
        bundle.putString("CATEGORY", category);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The width is widened to the screen while the height wraps the content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setListeners();
        Utility.getInstance().logEvent("REDEEM_DIALOG", "REDEEM_DIALOG_OPEN", new HashMap<>());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewCancel:
                Utility.getInstance().logEvent("REDEEM_DIALOG", "REDEEM_DISMISS", new HashMap<>());

                dismiss();

                break;
            case R.id.textViewLogin:
                Utility.getInstance().logEvent("REDEEM_DIALOG", "REDEEM_LOGIN", new HashMap<>());

                Intent intent = new Intent(getContext(), LoginActivity.class);
                // The activity, not this dialog, starts LoginActivity, so the result for request
                // code 4 goes to the activity's onActivityResult; the dialog is dismissed right
                // after.
                getActivity().startActivityForResult(intent, 4);
                // Pairs slide_up_anim for the entering screen with no_anim for the one being left.
                getActivity().overridePendingTransition(R.anim.slide_up_anim, R.anim.no_anim);
                dismiss();
                break;
            default:
                break;
        }
    }
}
