package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.Feature;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.refer.ReferTest;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static ProductDetails product(String id, String price, long micros) throws Exception {
        return new ProductDetails(String.format("{\"productId\":\"%s\",\"productType\":\"inapp\",\"oneTimePurchaseOfferDetails\":"
                + "{\"formattedPrice\":\"%s\",\"priceAmountMicros\":%d,\"priceCurrencyCode\":\"USD\"}}", id, price, micros));
    }

    @Test
    public void donationListsAmountsByPriceAndEndsUnpaid() throws Exception {
        BillingClient.setProductsOnSale(Arrays.asList(product("sku_200", "$2.00", 2000000),
                product("sku_50", "$0.50", 500000), product("sku_100", "$1.00", 1000000)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_donate));
        shadowOf(Looper.getMainLooper()).idle();
        DonateAmountDialogFragment dialog = (DonateAmountDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DonateAmountDialogFragment.class.getName());
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getAdapter().getItemCount());
        RadioButton first = list.getChildAt(0).findViewById(R.id.radioButton);
        RadioButton second = list.getChildAt(1).findViewById(R.id.radioButton);
        assertEquals("$0.50", first.getText().toString());
        assertTrue(second.isChecked());

        dialog.getView().findViewById(R.id.textViewDonate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded() && dialog.getDialog().isShowing());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("DONATE_DIALOG_DISMISS") && log.msg.contains("No purchase was made")));
    }

    @Test
    public void coinPackWithAnUnverifiedSignatureIsNeitherConsumedNorCredited() throws Exception {
        ReferTest.signIn("uid1", "jane.doe@example.com", "Jane");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Feature feature = new Feature();
        feature.setReferralCode("JANEDOE");
        feature.setTotalPoints(5);
        AppDatabase.getInstance(activity).restClientDao().insertFeature(feature);
        BillingClient.setSkusOnSale(Arrays.asList(new SkuDetails("{\"sku\":\"sku_100_coins\",\"description\":\"100 coins\",\"price\":\"$1.00\"}")));
        BillingClient.setPurchase(new Purchase("{\"productId\":\"sku_100_coins\",\"purchaseToken\":\"token1\"}", "c2lnbmVk"));

        new CoinsDialog().show(activity.getSupportFragmentManager(), CoinsDialog.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        CoinsDialog dialog = (CoinsDialog) activity.getSupportFragmentManager().findFragmentByTag(CoinsDialog.class.getName());
        assertEquals(1, ((RecyclerView) dialog.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        dialog.getView().findViewById(R.id.textViewBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, AppDatabase.getInstance(activity).restClientDao().getFeature().getTotalPoints());
        List<Purchase> owned = new ArrayList<>();
        RestController.getInstance().getBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (result, purchases) -> owned.addAll(purchases));
        assertEquals(1, owned.size());
    }
}
