/*
 * Sells coin packs through the Play Billing client and credits them to the user's Feature.
 * onActivityCreated starts billing, and a successful connection loads the pack details into
 * SkuAdapter. Buy then launches the billing flow for the selected pack, and onPurchasesUpdated
 * passes each purchase through signature and state checks before consuming it. Only a consumed
 * purchase credits coins: creditCoins writes them to the local database and to the user's Firebase
 * nodes off the UI thread, then dismisses the dialog. The billing client is kept in the
 * RestController singleton, so every step reads it from there.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.Feature;
import com.app.restclient.models.NotificationShareCollection;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Security;
import com.app.restclient.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.SkuAdapter;

/**
 * Coin packs bought through Play Billing. A bought pack is consumed and its coins (the number in
 * its id) credited to the user's Feature only when its signature checks out. Opened with
 * bundle_key "not_sufficient" and the user's Feature as bundle_data when an unlock lacks coins.
 */
public class CoinsDialog extends DialogFragment implements View.OnClickListener, PurchasesUpdatedListener {

    private TextView messageView;
    private TextView buyView;
    private TextView cancelView;
    private RecyclerView skuList;
    private SkuAdapter skuAdapter;

    /**
     * The only digits in each id are its coin amount, which handlePurchase relies on when
     * crediting.
     */
    private List<String> skus = Arrays.asList("sku_50_coins", "sku_100_coins", "sku_200_coins");

    private void initBilling() {
        // This dialog is the purchases listener, so billing-flow results come back to
        // onPurchasesUpdated. Pending purchases are reported too, and handlePurchase filters them
        // out by state.
        RestController.getInstance().setBillingClient(BillingClient.newBuilder(getContext())
                .setListener(this)
                .enablePendingPurchases()
                .build());
        RestController.getInstance().getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Details are queried only after the connection reports OK. On failure or
                    // disconnect the list stays empty and only a log line is written.
                    querySkuDetails();
                } else {
                    Logger.debug("BILLING", "COINS | startConnection | RESULT: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.debug("BILLING", "COINS | onBillingServiceDisconnected | DISCONNECTED");
            }
        });
    }

    private void querySkuDetails() {
        // Queried as one-time products, which must be consumed before they can be bought again.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType("inapp").build();
        RestController.getInstance().getBillingClient().querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // The adapter's items are replaced wholesale with what Play returns, which may
                    // be fewer than the three ids asked for.
                    skuAdapter.replaceItems(skuDetailsList);
                } else {
                    Logger.debug("BILLING", "Can't querySkuDetailsAsync, responseCode: " + billingResult.getResponseCode());
                }
            }
        });
    }

    private void handlePurchase(final Purchase purchase) {
        // A purchase whose signature fails is skipped before any state check, so it is never
        // consumed or credited.
        if (!Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", purchase.getOriginalJson(), purchase.getSignature())) {
            Logger.error("CoinsDialog", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        // Pending purchases stop here as well, so they are neither consumed nor credited.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // Consuming by purchase token lets the same pack be bought again.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        RestController.getInstance().getBillingClient().consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Coins are credited only when the consume reports OK. Only the first product
                    // is read, with all non-digits removed: "sku_100_coins" gives "100", which
                    // credits 100 coins.
                    creditCoins(Integer.parseInt(purchase.getProducts().get(0).replaceAll("\\D", "")));
                }
            }
        });
    }

    /**
     * Adds the coins to the stored Feature, locally and under users/uid/feature, and writes a
     * PURCHASED_COINS notification.
     */
    private void creditCoins(final int coins) {
        final BackgroundHelper helper = new BackgroundHelper();
        helper.executeCode(new ThreadHelper() {
            @Override
            public void threadCode() {
                // Runs on the background thread, because it reads the database.
                Feature feature = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getFeature();
                // Without a stored Feature or a signed-in user, nothing is credited and the dialog
                // stays open.
                if (feature == null || Utility.getInstance().getCurrentUser() == null) {
                    return;
                }
                // For example, 30 points plus a 50-coin pack stores 80.
                feature.setTotalPoints(feature.getTotalPoints() + coins);
                AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertFeature(feature);
                String uid = Utility.getInstance().getCurrentUser().getUid();
                // The whole updated Feature overwrites users/uid/feature, not just the point
                // total.
                RestController.getInstance().getDatabase().getReference().child("users").child(uid)
                        .child("feature").setValue(feature);
                NotificationShareCollection notification = new NotificationShareCollection();
                notification.setTimestamp(System.currentTimeMillis());
                notification.setStatus("PURCHASED_COINS");
                notification.setNotificationTitle("Coins");
                notification.setMessage(String.format("%s coins have been added to your account.", coins));
                // push() creates a new unique child key under notifications. That key is both
                // stored as the notification's firebaseKey and used as its child name.
                String key = RestController.getInstance().getDatabase().getReference().child("users").child(uid)
                        .child("notifications").push().getKey();
                notification.setFirebaseKey(key);
                RestController.getInstance().getDatabase().getReference().child("users").child(uid)
                        .child("notifications").child(key).setValue(notification);
                // Back on the UI thread, the toast uses the RestController instance as its
                // context. dismissAllowingStateLoss lets the dialog close even after its state has
                // been saved.
                helper.executeCodeUi(getActivity(), new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        Utility.getInstance().showToast(getString(R.string.coins_have_been_added), RestController.getInstance());
                        dismissAllowingStateLoss();
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Several purchases may arrive in one update, and each is checked and consumed on its own.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            // Any other result, such as a cancelled flow, is only logged with its response code.
            Map<String, Object> logParams = new HashMap<>();
            logParams.put("RESPONSE_CODE", billingResult.getResponseCode());
            Utility.getInstance().logEvent("COINS", "COINS_NOT_PURCHASED", logParams);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewBuy:
                // Buy works only once pack details have loaded. Until then the adapter is empty
                // and a toast asks the user to select coins.
                if (skuAdapter.getItemCount() > 0) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuAdapter.getSelectedSku()).build();
                    RestController.getInstance().getBillingClient().launchBillingFlow(getActivity(), flowParams);
                } else {
                    Utility.getInstance().showToast(getString(R.string.please_select_coins), getContext());
                }
                break;
            case R.id.textViewCancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already found skuList, so it can be set up here.
        skuList.setLayoutManager(new LinearLayoutManager(getContext()));
        skuAdapter = new SkuAdapter(new ArrayList<SkuDetails>());
        skuList.setAdapter(skuAdapter);
        // Billing starts only after the adapter exists, because querySkuDetails fills it.
        initBilling();
        Utility.getInstance().logEvent("COINS", "COINS_DIALOG_OPEN", new HashMap<String, Object>());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = view.findViewById(R.id.textViewMessage);
        buyView = view.findViewById(R.id.textViewBuy);
        cancelView = view.findViewById(R.id.textViewCancel);
        skuList = view.findViewById(R.id.recyclerView);
        buyView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The message changes only for the not_sufficient key, and bundle_data must then hold a
        // Feature.
        if (getArguments() != null && "not_sufficient".equals(getArguments().getString("bundle_key"))) {
            Feature feature = getArguments().getParcelable("bundle_data");
            // The user's current coin total is the format argument of the not-enough-coins string.
            messageView.setText(getString(R.string.not_enough_coins, feature.getTotalPoints()));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature is requested before the dialog gets any content, which
        // requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs after super.onStart has shown the dialog, widening the window to full width
            // with its height fitted to the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coins_dialog, container, false);
    }
}
