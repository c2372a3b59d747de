package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's BillingClient (not rebuilt; Google Play cannot be had). It answers
 * unpaid: the store sells nothing and the account owns nothing, so a purchase flow ends without a
 * purchase. Only a test's own call to setProductsOnSale or setPurchase changes that.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private static List<ProductDetails> productsOnSale = new ArrayList<>();
    private static Purchase purchase;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the products the store offers. */
    public static void setProductsOnSale(List<ProductDetails> products) {
        productsOnSale = new ArrayList<>(products);
    }

    /** For tests only: the purchase the account holds (null for none); a purchase flow for its product ends with it. */
    public static void setPurchase(Purchase ownedPurchase) {
        purchase = ownedPurchase;
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    public void startConnection(@NonNull BillingClientStateListener stateListener) {
        ready = true;
        // The setup callback runs inside this call and always reports OK, and
        // onBillingServiceDisconnected never comes; Play Billing reports setup later, once bound
        // to the Play Store.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params, @NonNull ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : productsOnSale) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                if (product.productId.equals(details.getProductId()) && product.productType.equals(details.productType)) {
                    found.add(details);
                }
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params, @NonNull PurchasesResponseListener responseListener) {
        List<Purchase> owned = purchase == null ? new ArrayList<Purchase>() : new ArrayList<>(Collections.singletonList(purchase));
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        String productId = params.skuDetails != null ? params.skuDetails.getSku() : params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (purchase != null && purchase.getProducts().contains(productId)) {
            // Either outcome reaches the listener before this method returns, while Play Billing
            // tells it only after the user leaves the purchase screen.
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase was made"), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params, @NonNull AcknowledgePurchaseResponseListener responseListener) {
        boolean owned = purchase != null && purchase.getPurchaseToken().equals(params.purchaseToken);
        if (owned) {
            purchase.acknowledged = true;
        }
        responseListener.onAcknowledgePurchaseResponse(result(owned));
    }

    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener responseListener) {
        boolean owned = purchase != null && purchase.getPurchaseToken().equals(params.purchaseToken);
        if (owned) {
            purchase = null;
        }
        responseListener.onConsumeResponse(result(owned), params.purchaseToken);
    }

    private static BillingResult result(boolean owned) {
        return owned ? new BillingResult(BillingResponseCode.OK, "") : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned");
    }

    // The older sku query, used by the coin packs
    private static List<SkuDetails> skusOnSale = new ArrayList<>();

    /** For tests only: the skus the store offers. */
    public static void setSkusOnSale(List<SkuDetails> skus) {
        skusOnSale = new ArrayList<>(skus);
    }

    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : skusOnSale) {
            // The sku type in params is not checked here, whereas Play Billing returns only skus
            // of the requested type.
            if (params.skusList.contains(details.getSku())) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(@NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
            listener = purchasesUpdatedListener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // A missing listener is not checked here; Play Billing's build throws
            // IllegalArgumentException when no purchases listener was set.
            return new BillingClient(listener);
        }
    }
}
