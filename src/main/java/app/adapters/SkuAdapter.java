/*
 * Lists purchasable coin SKUs as radio rows and tracks a single selection by list index. The
 * constructor and replaceItems preselect the "sku_100_coins" SKU when nothing is chosen yet.
 * Tapping a row moves the index and rebinds every row so only one stays checked, and
 * getSelectedSku reads the result.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.app.restclient.R;
import com.app.restclient.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SkuAdapter extends RecyclerView.Adapter {

  private List items = new ArrayList<>();
  /**
   * -1 means nothing is selected; any other value is an index into items.
   */
  private int selectedIndex = -1;

  public SkuAdapter(List items) {
    this.items = items;
    selectDefaultSku();
  }

  private void selectDefaultSku() {
    if (this.selectedIndex == -1) {
      // The loop never breaks, so if several entries match, the last one wins; entries that are
      // not SkuDetails are skipped.
      for (int i = 0; i < items.size(); i++) {
        if ((items.get(i) instanceof SkuDetails)) {
          if ("sku_100_coins".equalsIgnoreCase(((SkuDetails) items.get(i)).getSku())) {
            this.selectedIndex = i;
          }
        }
      }
    }
  }

  /**
   * Refills the list passed to the constructor in place instead of swapping references. An
   * existing selection is kept as a bare index even if the new list orders SKUs differently, and
   * only an unset index is picked again.
   */
  public void replaceItems(List items) {
    this.items.clear();
    this.items.addAll(items);
    notifyDataSetChanged();
    selectDefaultSku();
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public SkuDetails getSelectedSku() {
    // With no selection it falls back to the first item; an empty list makes get(0) throw, and an
    // entry that is not SkuDetails fails the cast.
    return selectedIndex != -1 ? (SkuDetails) items.get(selectedIndex)
        : (SkuDetails) items.get(0);
  }

  public void bindSkuItem(DonateAdapter.DonateViewHolder itemView, final int position) {
    if ((items.get(position) instanceof SkuDetails)) {
      final SkuDetails skuDetails = (SkuDetails) items.get(position);
      String.format(
          "getPrice %s, getIntroductoryPrice %s, getOriginalPrice %s, getPriceCurrencyCode %s",
          skuDetails.getPrice(), skuDetails.getIntroductoryPrice(), skuDetails.getOriginalPrice(), skuDetails.getPriceCurrencyCode());
      Logger.log("Donate", ((SkuDetails) items.get(position)).getOriginalJson());
      itemView.radioButton.setText(String.format("%s in just %s", skuDetails.getDescription(),
          skuDetails.getPrice()));
      itemView.radioButton.setChecked(selectedIndex == position);
      itemView.radioButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // position is the value captured when this row was bound, and the full rebind unchecks
          // every other row.
          selectedIndex = position;
          notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  public DonateAdapter.DonateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.purchase_list_item_layout, parent, false);
    return new DonateAdapter.DonateViewHolder(v);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindSkuItem((DonateAdapter.DonateViewHolder) holder, position);
  }
}
