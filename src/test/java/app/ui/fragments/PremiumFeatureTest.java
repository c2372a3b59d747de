/*
 * Covers unlocking a premium feature from the premium screen: with enough coins, with too few
 * (which leads to the coins dialog and a billing purchase), and while signed out.
 * openPremiumScreen builds each case. It waits for the app's setup and configures
 * ENVIRONMENT_VARIABLE at 30 coins with a premium count of 5. It then either signs in and syncs a
 * remote feature row holding the given coins, or signs out. Finally it opens nav_premium and waits
 * for rows. It also sets the activity field the tests use afterwards. Remote state is checked with
 * read, which turns a one-shot database listener into a blocking call through waitFor.
 */
package app.ui.fragments;

import static app.ui.fragments.EnvironmentTest.dao;
import static app.ui.fragments.EnvironmentTest.text;
import static app.ui.fragments.EnvironmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.Feature;
import com.app.restclient.models.FeatureStatus;
import com.app.restclient.models.PremiumFeature;
import com.app.restclient.ui.login.LoginActivity;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.CoinsDialog;
import app.refer.ReferTest;

@RunWith(RobolectricTestRunner.class)
public class PremiumFeatureTest {

    /**
     * Set only by openPremiumScreen, so every test calls that first.
     */
    private MainActivity activity;

    /**
     * The premium screen, with ENVIRONMENT_VARIABLE offered for 30 coins, for a signed-in user whose
     * record under users/uid1/feature (brought in by the signed-in sync) holds the coins given.
     */
    private RecyclerView openPremiumScreen(boolean signedIn, int coins) throws Exception {
        // configure runs only after isSetUp reports true, so the app is already set up when asked
        // to reload its configuration.
        waitFor(() -> Utility.getInstance().isSetUp(RestController.getInstance()));
        PremiumFeature premium = EnvironmentTest.premium("ENVIRONMENT_VARIABLE", "Environment variables", 30);
        // After an unlock, the row shows this count as "Use Left : 5".
        premium.setPremiumCount(5);
        EnvironmentTest.configure("", premium);
        if (signedIn) {
            ReferTest.signIn("uid1", "jane.doe@example.com", "Jane");
            Feature feature = new Feature();
            feature.setReferralCode("JANEDOE");
            feature.setTotalPoints(coins);
            feature.getFeatureStatusMap().put("TAB", new FeatureStatus());
            RestController.getInstance().getDatabase().getReference().child("users/uid1/feature").setValue(feature);
            Utility.getInstance().onSignedIn(RestController.getInstance(), null, false);
            // Waiting for the exact coin total confirms the synced remote row has replaced any
            // earlier local one.
            waitFor(() -> dao().getFeature() != null && dao().getFeature().getTotalPoints() == coins);
        } else {
            FirebaseAuth.getInstance().signOut();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_premium));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The row of the 30-coin feature. */
    private static View row(RecyclerView list) {
        // An exact 50000-pixel-tall layout binds every row as a child, so the feature is found
        // whatever its position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 50000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by their title text, not by position, because the list also holds
            // other premium features.
            if ("Environment variables".equals(text(list.getChildAt(i), R.id.textViewTitle))) {
                return list.getChildAt(i);
            }
        }
        // Reached only when no laid-out row has that title.
        throw new AssertionError("no row for the feature");
    }

    private static <T> T read(String path, Class<T> type) throws InterruptedException {
        // A list holds the result because the anonymous listener can change an effectively final
        // object but cannot assign a local. onCancelled adds nothing, so a cancelled read ends in
        // waitFor's timeout.
        List<T> value = new ArrayList<>();
        RestController.getInstance().getDatabase().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.add(snapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> !value.isEmpty());
        return value.get(0);
    }

    @Test
    public void signedInUserWithEnoughCoinsUnlocksAFeature() throws Exception {
        RecyclerView list = openPremiumScreen(true, 100);
        // Before unlocking, the row shows the price of 30.
        assertEquals("30", text(row(list), R.id.textViewPoints));

        row(list).findViewById(R.id.textViewUnlock).performClick();
        // Unlocking asks for confirmation in an AlertDialog; its positive button confirms.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Unlocking takes 30 of 100 coins, leaving 70. The row changes to REDEEMED with five uses
        // and no lock overlay.
        waitFor(() -> "REDEEMED".equals(text(row(list), R.id.textViewPoints)));
        assertEquals("Use Left : 5", text(row(list), R.id.textViewUseCount));
        assertEquals(View.GONE, row(list).findViewById(R.id.relativeLayoutLock).getVisibility());
        assertEquals(70, dao().getFeature().getTotalPoints());
        // The coin total and the enabled status are checked in the remote users/uid1/feature row
        // as well as locally.
        Feature remote = read("users/uid1/feature", Feature.class);
        assertEquals(70, remote.getTotalPoints());
        assertTrue(remote.getFeatureStatusMap().get("ENVIRONMENT_VARIABLE").isEnable());
        // The notifications node is read as one JSON object and searched as text for a PURCHASED
        // status.
        assertTrue(read("users/uid1/notifications", JsonObject.class).toString().contains("\"status\":\"PURCHASED\""));
    }

    @Test
    public void tooFewCoinsOpensCoinsDialogWhereAnUnverifiedPackIsNotCredited() throws Exception {
        // These calls set which SKUs the billing client offers and which purchase it returns: one
        // 100-coin pack, bought with token1. The second Purchase argument is the signature string.
        BillingClient.setSkusOnSale(Arrays.asList(new SkuDetails("{\"sku\":\"sku_100_coins\",\"description\":\"100 coins\",\"price\":\"$1.00\"}")));
        BillingClient.setPurchase(new Purchase("{\"productId\":\"sku_100_coins\",\"purchaseToken\":\"token1\"}", "c2lnbmVk"));
        RecyclerView list = openPremiumScreen(true, 10);

        row(list).findViewById(R.id.textViewUnlock).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(CoinsDialog.class.getName()) != null);
        CoinsDialog dialog = (CoinsDialog) activity.getSupportFragmentManager().findFragmentByTag(CoinsDialog.class.getName());
        // Holding 10 coins, the dialog shows not_enough_coins formatted with 10.
        assertEquals(activity.getString(R.string.not_enough_coins, 10), text(dialog.getView(), R.id.textViewMessage));
        dialog.getView().findViewById(R.id.textViewBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Buying leaves the total at 10, so this purchase with this signature adds no coins.
        assertEquals(10, dao().getFeature().getTotalPoints());
        List<Purchase> owned = new ArrayList<>();
        RestController.getInstance().getBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (result, purchases) -> owned.addAll(purchases));
        // Checked right after the call with no wait: the purchase is still owned, and exactly one
        // is found.
        assertEquals(1, owned.size());
    }

    @Test
    public void signedOutUnlockOpensLogin() throws Exception {
        RecyclerView list = openPremiumScreen(false, 0);
        // The main menu's items do not apply here: "Add variable" is not offered.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_add_env_var).isVisible());
        row(list).findViewById(R.id.textViewUnlock).performClick();
        // Signed out, unlock starts LoginActivity with a plain start, unlike the refer dialog's
        // start for a result.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
