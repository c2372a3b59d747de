/*
 * Shows the stored HTTP headers as an expandable list: each row is a header key, and under it a
 * nested HeaderValueAdapter lists that key's values taken from AppConstants.headerMap. An edit
 * runs from showEditDialog through EditDialogShowListener and EditConfirmClickListener to
 * applyHeaderEdit, then persistHeaders, which saves the map in the background with SaveHeadersTask
 * and refreshes rows with SaveHeadersUiTask. The dialog listeners share state with this adapter
 * through the package-visible editDialog, keyValid and pendingFocus fields. Deletes change
 * headerMap directly, save it in the background and then rebuild or rebind the rows.
 */
package app.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Settings;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.fragments.HeaderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeaderListAdapter extends RecyclerView.Adapter<HeaderListAdapter.HeaderViewHolder> {
  /**
   * The list given to the constructor is used directly, so replaceKeys clears and refills the
   * caller's own list.
   */
  private List headerKeys = new ArrayList();
  HeaderFragment host;

  public HeaderListAdapter(List headerKeys, HeaderFragment host) {
    this.headerKeys = headerKeys;
    this.host = host;
  }

  /**
   * Holds one key row: the key text, its nested value list with that list's adapter, and the
   * toggle, delete and edit icons.
   */
  public static class HeaderViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView childList;
    private TextView keyText;
    private ImageView toggleButton, deleteButton, editButton;
    private HeaderValueAdapter childAdapter;
    private Context context;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      context = itemView.getContext();
      childList = itemView.findViewById(R.id.recyclerView);
      keyText = itemView.findViewById(R.id.textViewKey);
      toggleButton = itemView.findViewById(R.id.imageViewToggle);
      deleteButton = itemView.findViewById(R.id.imageViewDelete);
      editButton = itemView.findViewById(R.id.imageViewEdit);
    }

  }

  @Override
  public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_key_list_item_layout, parent, false);
    return new HeaderViewHolder(view);
  }

  @Override
  public void onBindViewHolder(HeaderViewHolder holder, int position) {
    bindHeader(holder, position);
  }

  @Override
  public int getItemCount() {
    return headerKeys.size();
  }


  /**
   * Set by the validation watcher as the edited text changes and read by EditConfirmClickListener
   * to decide whether the dialog may close; it starts false.
   */
  boolean keyValid = false;
  /**
   * The edit field that failed validation; once set, it makes the OK button depend on keyValid
   * instead of closing at once.
   */
  View pendingFocus = null;

  /**
   * The currently open edit dialog; each showEditDialog call replaces it, and the button listeners
   * dismiss it through this field.
   */
  AlertDialog editDialog;

  /**
   * Opens an edit dialog prefilled with text; parentKey names the header the edit belongs to, and
   * isKey chooses between renaming that key and changing one of its values.
   */
  private void showEditDialog(String text, String parentKey, boolean isKey) {
    Utility.getInstance().logEvent("HEADER", isKey ? "EDIT_KEY" : "EDIT_VALUE", new HashMap());
    View dialogLayout = host.getActivity().getLayoutInflater().inflate(R.layout.edit_name_layout, null);
    AlertDialog.Builder alert = new AlertDialog.Builder(host.getActivity());
    alert.setView(dialogLayout);

    final EditText editText = dialogLayout.findViewById(R.id.editTextName);
    editText.setText(text);

    final TextInputLayout wrapper = dialogLayout.findViewById(R.id.nameWrapper);
    wrapper.setHint(isKey ? "Edit Key" : "Edit Value");

    // Null handlers here only create the buttons, so getButton can find them once the dialog is
    // shown.
    alert.setPositiveButton(android.R.string.ok, null);

    alert.setNegativeButton(android.R.string.cancel, null);

    editDialog = alert.create();

    // Button handlers are attached once the dialog is shown so it only closes on valid input
    editDialog.setOnShowListener(new EditDialogShowListener(this, editText, wrapper, isKey, parentKey, text));
    editDialog.show();

  }

  /**
   * Attaches a watcher that re-checks the field after every change: blank or whitespace-only text
   * sets keyValid false and shows the Enter Key or Enter Value error, anything else sets it true
   * and hides the error.
   */
  final void addValidationWatcher(final EditText editText, final TextInputLayout wrapper, final boolean isKey) {
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
          keyValid = false;
          wrapper.setErrorEnabled(true);
          wrapper.setError(isKey ? "Enter Key" : "Enter Value");
        } else {
          keyValid = true;
          wrapper.setErrorEnabled(false);
        }

      }
    });

  }

  /**
   * Applies a confirmed edit to AppConstants.headerMap and saves it. The comparison ignores case,
   * so changing only letter case, for example accept to Accept, leaves the map untouched and saves
   * nothing; the toast is shown in every case.
   */
  final void applyHeaderEdit(String newText, String parentKey, boolean isKey, String oldText) {
    if (!newText.equalsIgnoreCase(oldText)) {
      if (isKey) {
        // A rename moves the same value list under the new key after removing the old key. A key
        // that already exists keeps its values and gains the moved ones it lacks.
        if (AppConstants.headerMap.containsKey(parentKey)) {
          List values = (List) AppConstants.headerMap.get(parentKey);
          AppConstants.headerMap.remove(parentKey);
          if (AppConstants.headerMap.containsKey(newText)) {
            // Merge example: key X holding [a, b] renamed to an existing key Y holding [b, c]
            // gives Y with [b, c, a]; contains uses equals, so matching here is case-sensitive.
            List merged = new ArrayList((List) AppConstants.headerMap.get(newText));
            for (Object value : values) {
              if (!merged.contains(value)) {
                merged.add(value);
              }
            }
            values = merged;
          }
          AppConstants.headerMap.put(newText, values);
          // Saving happens only when parentKey was found; renaming a key missing from the map
          // changes nothing and only shows the toast.
          persistHeaders(HeaderListAdapter.this, isKey);
        }
      } else {
        if (AppConstants.headerMap.containsKey(parentKey)) {
          List values = (List) AppConstants.headerMap.get(parentKey);
          // The loop keeps the last value equal to oldText ignoring case, and if none matches,
          // index stays 0 and the first value is replaced. For [a, B, b] with oldText b, index
          // becomes 1 at j=1 and ends at 2.
          int index = 0;
          for (int j = 0; j < values.size(); j++) {
            if (oldText.equalsIgnoreCase(values.get(j).toString())) {
              index = j;
            }
          }
          // The list from the map is changed in place before the put stores it again under the
          // same key.
          values.set(index, newText);
          AppConstants.headerMap.put(parentKey, values);
          persistHeaders(HeaderListAdapter.this, isKey);
        }
      }
    }
    // The save itself finishes later on a background thread, so this toast appears before it
    // completes.
    Utility.getInstance().showToast(String.format("%s %s %s", oldText, (isKey ? "Key" : "Value"), RestController.getInstance().getString(R.string.updated_successfully)), host.getContext());

  }

  /**
   * Both the adapter argument and this adapter reach SaveHeadersTask; from applyHeaderEdit they
   * are the same object. The write runs off the UI thread and the UI refresh is posted back from
   * there.
   */
  private void persistHeaders(final HeaderListAdapter adapter, final boolean isKey) {
    BackgroundHelper backgroundHelper = new BackgroundHelper();
    backgroundHelper.executeCode(new SaveHeadersTask(this, backgroundHelper, isKey, adapter));

  }


  /**
   * Clears the shown keys, copies in keys and redraws every row; keys must not be headerKeys
   * itself, since clearing it first would empty both.
   */
  public void replaceKeys(List keys) {
    this.headerKeys.clear();
    this.headerKeys.addAll(keys);
    this.notifyDataSetChanged();
  }

  /**
   * Binds one key row; a position whose item is not a String is left showing whatever the recycled
   * holder last held.
   */
  public void bindHeader(final HeaderViewHolder holder, final int position) {
    if (this.headerKeys.get(position) instanceof String) {
      holder.keyText.setText(this.headerKeys.get(position).toString());
      holder.childList.setHasFixedSize(true);
      LinearLayoutManager llm = new LinearLayoutManager(holder.context);
      holder.childList.setLayoutManager(llm);
      holder.childList.setItemAnimator(new DefaultItemAnimator());
      if (holder.childAdapter != null) {
        holder.childAdapter.notifyDataSetChanged();
      }
      // The value list comes straight from headerMap for this key, so a key missing from the map
      // gives a null list, which the nested adapter's constructor logs.
      holder.childAdapter = new HeaderValueAdapter((List) AppConstants.headerMap.get(this.headerKeys.get(position).toString()), this.headerKeys.get(position).toString());
      holder.childList.setAdapter(holder.childAdapter);


      // Built-in headers cannot be deleted or renamed
      if (Utility.getInstance().getDefaultHeaders().containsKey(headerKeys.get(position))) {
        holder.deleteButton.setVisibility(View.GONE);
        holder.deleteButton.setOnClickListener(null);
        holder.editButton.setVisibility(View.GONE);
        holder.editButton.setOnClickListener(null);
      } else {
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // position is the one captured at bind time, so the click acts on whatever key sits at
            // that index in headerKeys when pressed.
            if (AppConstants.headerMap.containsKey(headerKeys.get(position))) {
              AppConstants.headerMap.remove(headerKeys.get(position));
              BackgroundHelper backgroundHelper = new BackgroundHelper();
              // The whole in-memory map overwrites the map of the stored settings row REST in the
              // background; if that row is absent nothing is saved.
              backgroundHelper.executeCode(new ThreadHelper() {
                @Override
                public void threadCode() {
                  Settings settings = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getSettings("REST");
                  if (settings != null) {
                    settings.getHeaderMap().clear();
                    settings.getHeaderMap().putAll(AppConstants.headerMap);
                    AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertSettings(settings);
                    Utility.getInstance().onSettingsChanged();
                  }
                }
              });
              // The key list is rebuilt at once from the in-memory map, without waiting for the
              // save, leaving out the built-in header names.
              List keys = new ArrayList(AppConstants.headerMap.keySet());
              keys.remove("Custom header");
              keys.remove("Authorization");
              keys.remove("Authorization (Basic)");
              keys.remove("Authorization (Bearer)");
              keys.remove("Custom header");
              replaceKeys(keys);
              Utility.getInstance().logEvent("HEADER", "KEY_DELETE", new HashMap());
            }
          }
        });
        holder.editButton.setVisibility(View.VISIBLE);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // For a key, the key is both the text to edit and the parent key to rename.
            showEditDialog(headerKeys.get(position).toString(), headerKeys.get(position).toString(), true);
          }
        });
      }

      // Flips the nested value list between shown and hidden, with a down arrow when hidden and an
      // up arrow when shown.
      holder.toggleButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (holder.childList.getVisibility() == View.VISIBLE) {
            holder.childList.setVisibility(View.GONE);
            holder.toggleButton.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
          } else {
            holder.childList.setVisibility(View.VISIBLE);
            holder.toggleButton.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
          }
        }
      });
    }
  }

  /**
   * Lists the values of one header key; as an inner class its clicks can open the outer adapter's
   * edit dialog and rebind the outer list.
   */
  public class HeaderValueAdapter extends RecyclerView.Adapter<HeaderValueAdapter.HeaderValueViewHolder> {
    private List values = new ArrayList();
    private String headerKey;

    public class HeaderValueViewHolder extends RecyclerView.ViewHolder {
      private TextView valueText;
      private ImageView deleteButton, editButton;
      private Context context;

      public HeaderValueViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        valueText = itemView.findViewById(R.id.textViewValue);
        deleteButton = itemView.findViewById(R.id.imageViewDelete);
        editButton = itemView.findViewById(R.id.imageViewEdit);
      }
    }

    public HeaderValueAdapter(List values, String headerKey) {
      Logger.log("Jordan", headerKey + (values != null ? " Size " + values.size() : " CHILD LIST NULL"));
      this.values = values;
      this.headerKey = headerKey;
    }

    /**
     * Binds one value row; a value is read-only when it is among the built-in defaults of this key
     * or is Custom value in any letter case, and its listeners are cleared for recycled holders.
     */
    public void bindValue(final HeaderValueViewHolder holder, final int position) {
      if (this.values.get(position) instanceof String) {
        holder.valueText.setText(this.values.get(position).toString());
        if (Utility.getInstance().getDefaultHeaders().containsKey(headerKey) && ((List) Utility.getInstance().getDefaultHeaders().get(headerKey)).contains(this.values.get(position))
          || "Custom value".equalsIgnoreCase(this.values.get(position).toString())) {
          holder.editButton.setVisibility(View.GONE);
          holder.deleteButton.setVisibility(View.GONE);
          holder.deleteButton.setOnClickListener(null);
          holder.editButton.setOnClickListener(null);
        } else {
          holder.editButton.setVisibility(View.VISIBLE);
          holder.deleteButton.setVisibility(View.VISIBLE);
          holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The list is fetched again from the map at click time and the value removed by
              // equality; after the background save is queued, the whole outer list is rebound,
              // which builds fresh value adapters.
              List storedList = (List) AppConstants.headerMap.get(headerKey);
              if (storedList.contains(values.get(position))) {
                storedList.remove(values.get(position));
                AppConstants.headerMap.put(headerKey, storedList);
                BackgroundHelper backgroundHelper = new BackgroundHelper();
                backgroundHelper.executeCode(new ThreadHelper() {
                  @Override
                  public void threadCode() {
                    Settings settings = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getSettings("REST");
                    if (settings != null) {
                      settings.getHeaderMap().clear();
                      settings.getHeaderMap().putAll(AppConstants.headerMap);
                      AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertSettings(settings);
                      Utility.getInstance().onSettingsChanged();
                    }
                  }
                });
                Utility.getInstance().logEvent("HEADER", "VALUE_DELETE", new HashMap());
                HeaderListAdapter.this.notifyDataSetChanged();
              }
            }
          });
          holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // headerKey is passed as parentKey so applyHeaderEdit can find the list that holds
              // this value.
              showEditDialog(values.get(position).toString(), headerKey, false);
            }
          });
        }
      }
    }

    @Override
    public HeaderValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_child_list_item_layout, parent, false);
      return new HeaderValueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HeaderValueViewHolder holder, int position) {
      bindValue(holder, position);
    }

    @Override
    public int getItemCount() {
      return this.values.size();
    }
  }

}
