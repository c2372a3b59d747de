/*
 * Backs a RecyclerView of donation options as a single-choice radio list: each ProductDetails row
 * shows its one-time purchase formatted price on a RadioButton, and one shared selectedPosition
 * decides which button is checked. The constructor and replaceItems pick a default entry by
 * product id. A tap on a row stores that row's index and rebinds every row. Callers read the
 * choice through getSelectedPosition or getSelectedItem.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.app.restclient.R;
import com.app.restclient.utils.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of ProductDetails entries. A selectedPosition of -1 means nothing is selected.
 */
public class DonateAdapter extends RecyclerView.Adapter {
    /**
     * The constructor keeps the list it is given rather than a copy, and replaceItems clears and
     * refills that same list.
     */
    private List items = new ArrayList();

    private int selectedPosition = -1;

    public DonateAdapter(List items) {
        this.items = items;
        // The default can only be searched for once items is assigned, since the search scans it.
        selectDefaultSku();
    }

    /**
     * Selects the entry whose getProductId() equals "sku_100", ignoring case. If several match, the last one
     * wins. The selection stays -1 if none match, and an existing selection is never overridden.
     */
    private void selectDefaultSku() {

        if(selectedPosition == -1){
            for (int i = 0; i <items.size() ; i++) {
                if(items.get(i) instanceof ProductDetails){
                    if("sku_100".equalsIgnoreCase(((ProductDetails) items.get(i)).getProductId())){
                        selectedPosition = i;
                    }
                }
            }
        }

    }

    public void replaceItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
        // A selection from the old list is dropped, since its index may not exist in the new list,
        // and the default is selected again.
        selectedPosition = -1;
        selectDefaultSku();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Falls back to the first row when nothing is selected, so it throws on an empty list; e.g.
     * with no "sku_100" entry and no tap, it returns items.get(0).
     */
    public ProductDetails getSelectedItem(){

        if(selectedPosition != -1){
            return (ProductDetails) items.get(selectedPosition);
        }

        return (ProductDetails) items.get(0);
    }


    public void bindDonate(final DonateViewHolder holder, final int position) {
        // Rows of any other type are skipped, leaving the holder's views unchanged.
        if (items.get(position) instanceof ProductDetails) {
            final ProductDetails skuDetails = (ProductDetails)items.get(position);

            String priceLogs = String.format("getPrice %s, getIntroductoryPrice %s, getOriginalPrice %s, getPriceCurrencyCode %s", skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(), skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(), skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros(), skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            Logger.log("Donate", new Gson().toJson(items.get(position)));
            holder.radioButton.setText(skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            // The checked state comes only from selectedPosition, so a recycled holder does not
            // keep a check left over from another row.
            holder.radioButton.setChecked(selectedPosition == position);
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time; notifyDataSetChanged rebinds
                    // all rows so the old button is cleared, e.g. tapping row 2 while row 0 was
                    // selected unchecks row 0.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });


        }

    }

    public static class DonateViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public DonateViewHolder(View itemView) {
            super(itemView);
            // The inflated row layout must contain a RadioButton with the id radioButton.
            radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
        }
    }

    @Override
    public DonateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.donate_list_item_layout, parent, false);
        return new DonateViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DonateViewHolder instances.
        bindDonate((DonateViewHolder) holder, position);
    }
}
