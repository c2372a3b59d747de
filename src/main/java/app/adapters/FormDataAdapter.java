/*
 * Edits the rows of a multipart form, where each row is a PostFormData model holding a key, a TEXT
 * or FILE type, a text value or a file Uri. The model list is shared with the caller and changed
 * in place: typing, radio changes and deletes write straight into it. Each model also carries its
 * own text watchers and an ErrorHelper bound to the row's holder. error() marks that row's missing
 * fields and returns whether the row is complete. File picking is passed to the RequestFragment
 * with the row's current index and holder.
 */
package app.adapters;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.interfaces.ErrorHelper;
import com.app.restclient.models.PostFormData;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

import app.request.RequestFragment;

public class FormDataAdapter extends RecyclerView.Adapter<FormDataAdapter.FormDataViewHolder> {

    /**
     * Assigned from the constructor without copying, so removals here also change the caller's
     * list.
     */
    private List forms = new ArrayList();
    private RequestFragment formCallback;

    public FormDataAdapter(List forms, RequestFragment formCallback) {
        this.forms = forms;
        this.formCallback = formCallback;
    }

    /**
     * The watcher is stored on the model so bindForm can detach it while filling in text. A blank
     * key shows the error and leaves the old key in the model. A non-blank key is saved trimmed,
     * so " id " is stored as "id". It writes to the row it was made for, wherever a removal above
     * has moved that row.
     */
    private void addKeyWatcher(final int position, final FormDataViewHolder holder) {
        final PostFormData form = (PostFormData) forms.get(position);
        form.setKeyTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    holder.keyWrapper.setErrorEnabled(true);
                    holder.keyWrapper.setError("Please enter key");
                } else {
                    form.setKey(editable.toString().trim());
                    holder.keyWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * Follows the same rules as the key watcher. A blank value shows "Please enter value" and
     * keeps the old value; otherwise the trimmed text is stored, so " 42 " becomes "42".
     */
    private void addValueWatcher(final int position, final FormDataViewHolder holder) {
        final PostFormData form = (PostFormData) forms.get(position);
        form.setValueTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    holder.valueWrapper.setErrorEnabled(true);
                    holder.valueWrapper.setError("Please enter value");
                } else {
                    form.setValue(editable.toString().trim());
                    holder.valueWrapper.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * Loads a row's stored key, value and type into its views. An empty key or value clears the
     * field, so text left in the EditText does not show.
     */
    private void bindForm(final FormDataViewHolder holder, final int position) {
        // Detach the watchers while filling in the stored text so it is not written back
        holder.keyInput.removeTextChangedListener(((PostFormData) forms.get(position)).getKeyTextWatcher());
        if (!TextUtils.isEmpty(((PostFormData) forms.get(position)).getKey())) {
            holder.keyInput.setText(((PostFormData) forms.get(position)).getKey());
        } else {
            holder.keyInput.getText().clear();
        }
        holder.keyInput.addTextChangedListener(((PostFormData) forms.get(position)).getKeyTextWatcher());

        holder.valueInput.removeTextChangedListener(((PostFormData) forms.get(position)).getValueTextWatcher());
        if (!TextUtils.isEmpty(((PostFormData) forms.get(position)).getValue())) {
            holder.valueInput.setText(((PostFormData) forms.get(position)).getValue());
        } else {
            holder.valueInput.getText().clear();
        }
        holder.valueInput.addTextChangedListener(((PostFormData) forms.get(position)).getValueTextWatcher());
        // An empty or unrecognised type leaves the radio group and visibility as they are.
        if (!TextUtils.isEmpty(((PostFormData) forms.get(position)).getType())) {
            if ("TEXT".equalsIgnoreCase(((PostFormData) forms.get(position)).getType())) {
                holder.valueInput.setVisibility(View.VISIBLE);
                holder.fileUploadLayout.setVisibility(View.GONE);
                // If this changes the checked button, the group listener set in bindFormItem runs
                // and writes the same type back to the model.
                holder.textRadio.setChecked(true);
            } else if ("FILE".equalsIgnoreCase(((PostFormData) forms.get(position)).getType())) {
                holder.fileUploadLayout.setVisibility(View.VISIBLE);
                holder.valueInput.setVisibility(View.GONE);
                // Shows the Uri's path, or nothing when no file has been chosen yet.
                holder.filePathText.setText(((PostFormData) forms.get(position)).getUri() != null ? ((PostFormData) forms.get(position)).getUri().getPath() : "");
                holder.fileRadio.setChecked(true);
            }
        }
        // The only row has no delete button, so a single row hides it and two or more rows show
        // it.
        int visibility = forms.size() <= 1 ? View.GONE : View.VISIBLE;
        holder.deleteButton.setVisibility(visibility);
    }

    public void bindFormItem(final FormDataViewHolder holder, final int position) {
        // Holders are not reused for other rows. The listeners below capture this holder and the
        // row's model, whose index is looked up when needed, since a removal shifts the rows
        // below it until the delayed rebind.
        holder.setIsRecyclable(false);
        // Entries that are not PostFormData get no listeners or text.
        if (forms.get(position) instanceof PostFormData) {
            final PostFormData form = (PostFormData) forms.get(position);
            // Switching type changes which input is visible and records "TEXT" or "FILE" on the
            // model. Switching to FILE also clears any value error, since the value field is then
            // hidden.
            holder.typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.radioButtonText:
                            holder.valueInput.setVisibility(View.VISIBLE);
                            holder.fileUploadLayout.setVisibility(View.GONE);
                            form.setType("TEXT");
                            break;
                        case R.id.radioButtonFile:
                            holder.fileUploadLayout.setVisibility(View.VISIBLE);
                            holder.valueInput.setVisibility(View.GONE);
                            form.setType("FILE");
                            holder.valueWrapper.setErrorEnabled(false);
                            break;

                    }
                }
            });
            holder.selectFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    formCallback.requestFileForRow(forms.indexOf(form), holder);
                }
            });
            // Checks every field instead of stopping at the first problem, so all errors show at
            // once. A TEXT row with no key and an empty value sets both errors and returns false.
            // A FILE row without a Uri shows the file error text, and an unrecognised type checks
            // only the key.
            form.setErrorHelper(new ErrorHelper() {
                @Override
                public boolean error() {
                    boolean valid = true;
                    if (TextUtils.isEmpty(form.getKey())) {
                        holder.keyWrapper.setErrorEnabled(true);
                        holder.keyWrapper.setError("Please enter key");
                        valid = false;
                    }
                    if ("TEXT".equalsIgnoreCase(form.getType())) {
                        if (TextUtils.isEmpty(form.getValue())) {
                            valid = false;
                            holder.valueWrapper.setErrorEnabled(true);
                            holder.valueWrapper.setError("Please enter value");
                        }
                    } else if ("FILE".equalsIgnoreCase(form.getType())) {
                        if (form.getUri() == null) {
                            valid = false;
                            holder.fileErrorText.setVisibility(View.VISIBLE);
                        }
                    }
                    return valid;
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeForm(forms.indexOf(form));
                }
            });
            // Fresh watchers are made on every bind and attached here; bindForm then detaches and
            // reattaches these same instances around setText.
            addValueWatcher(position, holder);
            addKeyWatcher(position, holder);
            holder.keyInput.addTextChangedListener(((PostFormData) forms.get(position)).getKeyTextWatcher());
            holder.valueInput.addTextChangedListener(((PostFormData) forms.get(position)).getValueTextWatcher());
            bindForm(holder, position);
        }
    }


    @Override
    public FormDataAdapter.FormDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_list_item_layout, parent, false);
        return new FormDataViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return forms.size();
    }

    @Override
    public void onBindViewHolder(FormDataViewHolder holder, int position) {
        bindFormItem(holder, position);
    }

    private void removeForm(int position) {
        // A position outside the list (-1 for a row already removed) is ignored, but the delayed
        // rebind below still runs.
        if (forms != null && !forms.isEmpty() && position >= 0 && position < forms.size()) {
            // With 3 rows, removing index 1 leaves indices 0 and 1, and the row that was at 2 now
            // gives 1 from indexOf.
            forms.remove(position);
            notifyItemRemoved(position);
        }
        // Rebind all rows after the removal animation so their positions are current
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 500L);
    }

    /**
     * Caches the row's views. filePathText and fileErrorText are public, so they can be reached
     * outside this package, where requestFileForRow receives the holder.
     */
    public static class FormDataViewHolder extends RecyclerView.ViewHolder {
        RadioGroup typeGroup;
        RadioButton textRadio, fileRadio;
        Button selectFileButton, deleteButton;
        public TextView filePathText, fileErrorText;
        EditText valueInput, keyInput;
        LinearLayout fileUploadLayout;
        TextInputLayout keyWrapper, valueWrapper;

        public FormDataViewHolder(View itemView) {
            super(itemView);
            typeGroup = itemView.findViewById(R.id.radioGroup);
            textRadio = itemView.findViewById(R.id.radioButtonText);
            fileRadio = itemView.findViewById(R.id.radioButtonFile);
            selectFileButton = itemView.findViewById(R.id.buttonSelectFile);
            filePathText = itemView.findViewById(R.id.textViewFilePath);
            valueInput = itemView.findViewById(R.id.editTextValue);
            keyInput = itemView.findViewById(R.id.editTextKey);
            fileUploadLayout = itemView.findViewById(R.id.linearLayoutFileUpload);
            keyWrapper = itemView.findViewById(R.id.keyWrapper);
            valueWrapper = itemView.findViewById(R.id.valueWrapper);
            fileErrorText = itemView.findViewById(R.id.textViewFileError);
            deleteButton = itemView.findViewById(R.id.buttonDelete);
        }
    }
}
