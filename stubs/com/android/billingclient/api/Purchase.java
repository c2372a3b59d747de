package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's Purchase, read from JSON like
 * {"productId":"sku_100","purchaseToken":"token","purchaseState":1,"acknowledged":false}
 * and the store's signature of that JSON. purchaseState is a PurchaseState value.
 */
public final class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String originalJson;
    private final String signature;
    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;
    /**
     * Unlike Play Billing's Purchase, whose state is fixed once read, this field is changed in
     * place by this stub's acknowledgePurchase.
     */
    boolean acknowledged;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(json);
        this.originalJson = json;
        this.signature = signature;
        productId = purchase.getString("productId");
        purchaseToken = purchase.getString("purchaseToken");
        purchaseState = purchase.optInt("purchaseState", PurchaseState.PURCHASED);
        acknowledged = purchase.optBoolean("acknowledged");
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
