/*
 * Dialog that takes a collection link and an agreement checkbox, checks the link, and hands it to
 * Utility.importCollection while a progress dialog is shown. A click on the import button runs
 * submitImport, which validates the link, attaches a text watcher after a failed check, and starts
 * the import only when the box is ticked. The ImportCallback passed along reports either an error
 * message or success; success closes the dialog and asks MainActivity's collection helper to
 * refresh. linkValid and focusTarget carry validation state between submitImport and that watcher.
 */
package app.request;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;

import com.app.restclient.R;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class ImportCollectionDialog extends DialogFragment implements View.OnClickListener {

    private Button cancelButton;
    private Button importButton;
    private TextInputEditText linkInput;
    private TextInputLayout linkWrapper;
    private AppCompatCheckBox agreeCheckbox;

    /**
     * Starts false and is set true only by the watcher from watchLink, so it matters only after a
     * failed submit has set focusTarget.
     */
    boolean linkValid = false;

    /**
     * Stays null until the first failed check; from then on it holds linkInput and is not reset.
     */
    View focusTarget = null;
    private View rootView;
    private ProgressDialog progressDialog;

    /**
     * Dismisses only while the activity is alive and a progress dialog is actually showing;
     * otherwise it returns without doing anything.
     */
    private void hideProgress() {
        if (getActivity() == null || getActivity().isFinishing() || progressDialog == null
                || !progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
    }


    private void setListeners() {
        importButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is added, so the title bar is removed
        // here, before the fragment's view is placed in the dialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void bindViews() {
        cancelButton = rootView.findViewById(R.id.buttonCancel);
        importButton = rootView.findViewById(R.id.buttonImport);
        linkWrapper = rootView.findViewById(R.id.linkWrapper);
        linkInput = rootView.findViewById(R.id.editTextLink);
        agreeCheckbox = rootView.findViewById(R.id.checkboxAgree);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_import_collection_dialog, container, false);
        bindViews();
        setListeners();
        Utility.getInstance().logEvent("IMPORT_COLLECTION_DIALOG", "IMPORT_COLLECTION_DIALOG_OPEN",
                new HashMap<>());
        return rootView;
    }

    private void showProgress() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A progress dialog that exists but is not showing is reused; in every other case a new
        // one is created and shown.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
            return;
        } else {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Collection is importing...");
            progressDialog.show();
        }

    }

    /**
     * Validation trace: a well-formed link on the first try matches neither error branch and
     * focusTarget is still null, so the guard below lets it through even though linkValid is
     * false. After one failure focusTarget is set, and a later submit proceeds only once the
     * watcher has seen a valid link and set linkValid true.
     */
    private void submitImport() {
        // An empty link is reported as such; only a non-empty link goes to the pattern check.
        if (TextUtils.isEmpty(linkInput.getText().toString().trim())) {
            focusTarget = linkInput;
            linkValid = false;
            linkWrapper.setError("Please Enter Collection Link");
            // From here the watcher updates or clears the error as the user edits the link.
            watchLink();
        } else if (!Patterns.WEB_URL.matcher(linkInput.getText().toString().trim()).matches()) {
            focusTarget = linkInput;
            linkValid = false;
            linkWrapper.setErrorEnabled(true);
            linkWrapper.setError("Invalid Link");
            watchLink();
        }

        if (!linkValid && focusTarget != null) {
            focusTarget.requestFocus();
            return;
        }
        // Focus is released once the link passes, before the import starts.
        if (focusTarget != null) {
            focusTarget.clearFocus();
        }


        // The import starts only with the agreement box ticked; otherwise a toast asks the user to
        // accept and nothing else happens.
        if (agreeCheckbox.isChecked()) {
            showProgress();
            // The progress dialog is already up; the callback below hides it again on both error
            // and success.
            Utility.getInstance().importCollection(linkInput, linkInput.getText().toString().trim(), new ImportCallback() {
                @Override
                public void onError(String errorMessage) {
                    // On error the dialog stays open, so the user can correct the link and submit
                    // again.
                    Utility.getInstance().logEvent("IMPORT_COLLECTION_DIALOG", "IMPORT_COLLECTION_ERROR",
                            new HashMap<>());
                    hideProgress();
                    Utility.getInstance().showToast(errorMessage, getContext());
                }

                @Override
                public void dismiss() {
                    Utility.getInstance().logEvent("IMPORT_COLLECTION_DIALOG", "IMPORT_COLLECTION_SUCCESS",
                            new HashMap<>());
                    hideProgress();
                    // The dialog may have been closed while the import ran.
                    if (!isAdded()) return;
                    Utility.getInstance().showToast(getString(R.string.collection_is_imported_successfully),
                            getContext());
                    // dismissAllowingStateLoss is used because the callback can arrive after the
                    // activity's state has been saved, when a plain dismiss would throw.
                    dismissAllowingStateLoss();
                    // The collection list is refreshed only when the host is a live MainActivity
                    // that has a collection helper.
                    if (getActivity() != null && !getActivity().isFinishing()
                            && ((MainActivity) getActivity()).getCollectionHelper() != null) {
                        ((MainActivity) getActivity()).getCollectionHelper().refresh();
                    }
                }
            }, getActivity());
        } else {
            Utility.getInstance().showToast(getString(R.string.please_accept_to_continue), getContext());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed without the checks of hideProgress, so a progress dialog still up does not
        // outlive the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            // The transparent window background leaves the layout's own background as the only one
            // drawn; width fills the screen and height follows the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void watchLink() {
        linkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("Robin", "afterTextChanged: " + URLUtil.isValidUrl(s.toString()));
                // The watcher repeats both submit checks on every edit; only a non-empty link
                // matching WEB_URL sets linkValid true and clears the error.
                if (TextUtils.isEmpty(linkInput.getText().toString().trim())) {
                    linkValid = false;
                    linkWrapper.setErrorEnabled(true);
                    linkWrapper.setError("Please Enter Collection Link");
                    return;
                }
                if (!Patterns.WEB_URL.matcher(linkInput.getText().toString().trim()).matches()) {
                    linkValid = false;
                    linkWrapper.setErrorEnabled(true);
                    linkWrapper.setError("Invalid Link");
                    return;
                }
                linkValid = true;
                linkWrapper.setErrorEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the cancel and import buttons are given this listener in setListeners; cancel
        // closes the dialog without importing.
        switch (view.getId()) {
            case R.id.buttonCancel:
                Utility.getInstance().logEvent("IMPORT_COLLECTION_DIALOG", "DIALOG_DISMISS",
                        new HashMap<>());
                dismiss();
                break;
            case R.id.buttonImport:
                Utility.getInstance().logEvent("IMPORT_COLLECTION_DIALOG", "IMPORT_CLICK",
                        new HashMap<>());
                submitImport();
                break;
            default:
                break;
        }
    }

    /**
     * Passed to Utility.importCollection; onError carries a message that is shown as a toast, and
     * dismiss signals a finished import.
     */
    public interface ImportCallback {

        void onError(String errorMessage);

        void dismiss();
    }
}
