/*
 * Robolectric tests of the donate dialog. BillingClient.setProductsOnSale sets the products the
 * dialog lists, and openDonate opens the dialog from the drawer. The tests check the order of the
 * amounts, the default choice, what tapping donate leaves behind and how a shorter list changes
 * the choice.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.app.restclient.R;
import com.app.restclient.ui.main.MainActivity;

import app.adapters.DonateAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DonateTest {

    /**
     * Builds a one-time product from the JSON form Play Billing returns; priceAmountMicros is the
     * price times a million, so 2.00 is 2000000.
     */
    private static ProductDetails product(String id, String price, long micros) throws Exception {
        return new ProductDetails(String.format("{\"productId\":\"%s\",\"productType\":\"inapp\",\"oneTimePurchaseOfferDetails\":"
                + "{\"formattedPrice\":\"%s\",\"priceAmountMicros\":%d,\"priceCurrencyCode\":\"USD\"}}", id, price, micros));
    }

    /**
     * Opens the donate dialog from the drawer and lays out its list of amounts.
     */
    private static DonateAmountDialogFragment openDonate() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_donate));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by its class name as tag, so it must be shown under that tag.
        DonateAmountDialogFragment dialog = (DonateAmountDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DonateAmountDialogFragment.class.getName());
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerView);
        // Zero specs measure without limits, and a layout over 1000 by 1000 creates the row views
        // that getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return dialog;
    }

    @Test
    public void donationListsAmountsByPriceAndEndsUnpaid() throws Exception {
        // Products arrive as 2.00, 0.50, 1.00, and the list must show them cheapest first, with
        // the second one, 1.00, chosen at the start.
        BillingClient.setProductsOnSale(Arrays.asList(product("sku_200", "$2.00", 2000000),
                product("sku_50", "$0.50", 500000), product("sku_100", "$1.00", 1000000)));
        DonateAmountDialogFragment dialog = openDonate();
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        RadioButton first = list.getChildAt(0).findViewById(R.id.radioButton);
        RadioButton second = list.getChildAt(1).findViewById(R.id.radioButton);
        assertEquals("$0.50", first.getText().toString());
        assertTrue(second.isChecked());

        // Tapping donate here makes no purchase: the dialog must stay shown, and the analytics log
        // must record a dismiss event saying no purchase was made.
        dialog.getView().findViewById(R.id.textViewDonate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded() && dialog.getDialog().isShowing());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("DONATE_DIALOG_DISMISS") && log.msg.contains("No purchase was made")));
    }

    @Test
    public void aShorterProductListDropsASelectionPastItsEnd() throws Exception {
        ProductDetails small = product("sku_50", "$0.50", 500000);
        ProductDetails usual = product("sku_100", "$1.00", 1000000);
        BillingClient.setProductsOnSale(Arrays.asList(small, usual, product("sku_200", "$2.00", 2000000)));
        DonateAmountDialogFragment dialog = openDonate();
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerView);
        // Selects row 2, the 2.00 product. The new list has only indexes 0 and 1, so the choice
        // falls back to sku_100, the same default as a fresh dialog.
        list.getChildAt(2).findViewById(R.id.radioButton).performClick();
        DonateAdapter amounts = (DonateAdapter) list.getAdapter();
        amounts.replaceItems(Arrays.asList(small, usual));
        assertEquals("sku_100", amounts.getSelectedItem().getProductId());
    }
}
