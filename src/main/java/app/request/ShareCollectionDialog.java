/*
 * Shares a locally stored collection with another account found by email. The collection name
 * comes from the "bundle_key" argument. A tap on the share button validates the email and message
 * fields, refuses the current user's own email, then looks the email up under "users" in Firebase
 * Realtime Database. When a matching user record is found, the collection's items are read from
 * the local database and handed to Utility.saveSharedCollection with the message and the
 * recipient's node key, and the dialog closes with a toast. Validation state lives in the valid
 * flag and focusTarget, which the tap handler and the text watchers both write.
 */
package app.request;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.User;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareCollectionDialog extends DialogFragment implements View.OnClickListener {

    private TextInputEditText emailInput, messageInput;
    private TextInputLayout emailWrapper, messageWrapper;
    private String collectionKey;
    /**
     * Starts false and is set true only by the text watchers; shareCollection treats false as a
     * failure only when focusTarget is also set.
     */
    boolean valid = false;
    /**
     * The last field that failed a check; it is never reset, so once any check has failed, a later
     * tap proceeds only after a watcher sets valid to true.
     */
    View focusTarget = null;
    private Button shareButton;
    private TextView titleView;
    /**
     * Created on first use by showProgress and reused while hidden.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        readArguments();
    }

    /**
     * collectionKey stays null when the argument is missing, and onActivityCreated calls
     * toUpperCase on it, so callers must supply "bundle_key".
     */
    private void readArguments() {
        Bundle data = getArguments();
        if (data != null && data.containsKey("bundle_key")) {
            collectionKey = data.getString("bundle_key");
        }
    }

    private void bindViews(View view) {
        shareButton = view.findViewById(R.id.buttonShare);
        titleView = view.findViewById(R.id.textViewTitle);
        emailWrapper = view.findViewById(R.id.emailWrapper);
        messageWrapper = view.findViewById(R.id.messageWrapper);
        emailInput = view.findViewById(R.id.editTextEmail);
        messageInput = view.findViewById(R.id.editTextMessage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For a key "orders" the title reads "Share ORDERS Collection".
        titleView.setText(String.format("Share %s Collection", collectionKey.toUpperCase()));
        setShareClickListener();
        Map<String, String> data = new HashMap<>();
        Utility.getInstance().logEvent("SHARE_COLLECTION_DIALOG", "SHARE_COLLECTION_DIALOG_OPEN", data);
    }


    /**
     * Sends a "share" analytics event whose content name is the collection key; it runs in the
     * background work after saveSharedCollection returns.
     */
    private void logShareEvent(String refID) {
        Bundle bundle = new Bundle();
        bundle.putString("method", "In App");
        bundle.putString("content_name", refID);
        bundle.putString("content_type", "Share Collection");
        RestController.getInstance().getAnalytics().logEvent("share", bundle);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_collection_dialog, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so the title is dropped here,
        // before the fragment sets the dialog's content view.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Show without 'title'
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;

    }

    private void setShareClickListener() {
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Sizing is done in onStart, once the dialog window exists: it spans the screen width
            // while its height follows the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonShare:
                shareCollection();
                break;
        }
    }

    /**
     * Shows a progress dialog only while the activity is alive. The existing dialog is reused when
     * it is hidden; when there is none, or it is already showing, a new one is built and shown.
     */
    private void showProgress() {
        if (getActivity() != null && getActivity().isFinishing() == false) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            } else {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Request is processing...");
                progressDialog.show();
            }
        }
    }

    /**
     * Dismisses only a showing dialog, and does nothing once the activity is finishing.
     */
    private void hideProgress() {
        if (getActivity() != null && getActivity().isFinishing() == false) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Revalidates the email on each edit, clearing the error once it matches
     * Patterns.EMAIL_ADDRESS. The valid flag is shared with the message watcher, so whichever
     * field was edited last decides it.
     */
    private void addEmailWatcher(){
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
                    valid = false;
                    emailWrapper.setErrorEnabled(true);
                    emailWrapper.setError(getString(R.string.enter_your_email));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
                    valid = false;
                    emailWrapper.setErrorEnabled(true);
                    emailWrapper.setError(getString(R.string.invalid_email));
                } else {
                    valid = true;
                    emailWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * All three field checks run, each failure moving focusTarget, so the last failing field gets
     * focus: with both email and message empty, focus goes to the message. An empty email fails
     * both email checks, and the second one replaces the error with the invalid-email text.
     */
    private void shareCollection() {
        if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
            focusTarget = emailInput;
            valid = false;
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(getString(R.string.enter_your_email));
            addEmailWatcher();
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            focusTarget = emailInput;
            valid = false;
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(getString(R.string.invalid_email));
            addEmailWatcher();
        }

        if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
            focusTarget = messageInput;
            valid = false;
            messageWrapper.setError(getString(R.string.enter_message));
            addMessageWatcher();
        }

        // The trimmed email is compared with the signed-in user's email ignoring case, and the
        // method returns before the validity check, so this refusal applies even when other fields
        // are invalid.
        if (emailInput.getText().toString().trim().equalsIgnoreCase(Utility.getInstance().getCurrentUser().getEmail())) {
            Utility.getInstance().showToast(getString(R.string.collection_can_not_be_shared_with_yourself), getContext());
            return;
        }

        // On a first tap with good input, valid is still false but focusTarget is null, so the
        // share goes ahead. After a failed tap, editing the email to a valid value sets valid
        // true, but a next tap with an empty message sets it false again and focuses the message.
        if (!valid && focusTarget != null) {
            focusTarget.requestFocus();
        } else {
            if(focusTarget!=null)
            focusTarget.clearFocus();
            Map<String, String> data = new HashMap<>();
            Utility.getInstance().logEvent("SHARE_COLLECTION_DIALOG", "SHARE_COLLECTION_DIALOG_SHARE", data);
            showProgress();
            // Matches users whose nested user-info/email equals the trimmed input and reads the
            // result once; the listener is not kept for later changes.
            FirebaseDatabase.getInstance().getReference().child("users")
                    .orderByChild("user-info/email")
                    .equalTo(emailInput.getText().toString().trim())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Only the first matching child is used, so if several users share the
                            // email, the first in the result wins; a match without a user-info
                            // child counts as no user.
                            if (dataSnapshot != null && dataSnapshot.getChildrenCount() > 0 &&
                                    dataSnapshot.getChildren().iterator().next().hasChild("user-info")) {

                                final User user = dataSnapshot.getChildren().iterator().next().child("user-info").getValue(User.class);
                                // The child's key names the recipient's node and is passed with
                                // the mapped User to saveSharedCollection.
                                final String key = dataSnapshot.getChildren().iterator().next().getKey();

                                // The database read and the save go through
                                // BackgroundHelper.executeCode, and each UI update is posted back
                                // with executeCodeUi, which is handed the activity current at that
                                // moment.
                                final BackgroundHelper helper = new BackgroundHelper();
                                helper.executeCode(new ThreadHelper() {
                                    @Override
                                    public void threadCode() {
                                        if (user != null) {
                                            // Items are looked up by collection name, using
                                            // collectionKey from the arguments.
                                            List items = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getCollectionsByName(collectionKey);
                                            Utility.getInstance().saveSharedCollection(items, messageInput.getText().toString().trim(), collectionKey, user, getActivity(), key);
                                            logShareEvent(collectionKey);
                                            helper.executeCodeUi(getActivity(), new ThreadHelper() {
                                                @Override
                                                public void threadCode() {
                                                    hideProgress();
                                                    // The dialog may have been closed meanwhile.
                                                    if (!isAdded()) return;
                                                    Utility.getInstance().showToast(getString(R.string.collection_has_been_shared_successfully), getContext());
                                                    dismiss();
                                                }
                                            });

                                            // The shared event records the recipient email and is
                                            // logged right after the UI work is posted, without
                                            // waiting for it to run.
                                            Map<String, String> data = new HashMap<>();
                                            data.put("Email", emailInput.getText().toString().trim());
                                            Utility.getInstance().logEvent("SHARE_COLLECTION_DIALOG", "SHARE_COLLECTION_DIALOG_SHARED", data);
                                        } else {
                                            // The user-info value did not map to a User: no such
                                            // user to share with.
                                            helper.executeCodeUi(getActivity(), new ThreadHelper() {
                                                @Override
                                                public void threadCode() {
                                                    hideProgress();
                                                    // The dialog may have been closed meanwhile.
                                                    if (!isAdded()) return;
                                                    Utility.getInstance().showToast(getString(R.string.no_user_with_this_email), getContext());
                                                    dismiss();
                                                }
                                            });
                                            Map<String, String> data = new HashMap<>();
                                            data.put("Email", emailInput.getText().toString().trim());
                                            Utility.getInstance().logEvent("SHARE_COLLECTION_DIALOG", "SHARE_COLLECTION_DIALOG_EMAIL_NOT_EXIST", data);
                                        }
                                    }
                                });
                            } else {
                                // No user has this email; no event is logged.
                                hideProgress();
                                // isAdded guards getString and dismiss, which need the fragment
                                // attached to its activity.
                                if (!isAdded()) return;
                                Utility.getInstance().showToast(getString(R.string.no_user_with_this_email), getContext());
                                dismiss();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // The progress is hidden and the error shown; the dialog stays open
                            // for another attempt.
                            hideProgress();
                            Utility.getInstance().showToast(databaseError.getMessage(), getContext());
                        }
                    });

        }
    }

    /**
     * Mirrors the email watcher for the message: any non-blank text sets valid true and clears the
     * error, even while the email is still invalid.
     */
    private void addMessageWatcher() {
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                    valid = false;
                    messageWrapper.setErrorEnabled(true);
                    messageWrapper.setError(getString(R.string.enter_message));
                } else {
                    valid = true;
                    messageWrapper.setErrorEnabled(false);
                }
            }
        });
    }


}
