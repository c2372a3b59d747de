package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's older SkuDetails, read from JSON with the fields "sku",
 * "description", "price", "introductoryPrice", "originalPrice" and "priceCurrencyCode".
 */
public final class SkuDetails {

    private final String originalJson;
    private final JSONObject details;

    public SkuDetails(String json) throws JSONException {
        originalJson = json;
        details = new JSONObject(json);
    }

    public String getDescription() {
        return details.optString("description");
    }

    public String getIntroductoryPrice() {
        return details.optString("introductoryPrice");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * A missing original price gives an empty string in this stub, unlike Play Billing, which
     * falls back to the price.
     */
    public String getOriginalPrice() {
        return details.optString("originalPrice");
    }

    public String getPrice() {
        return details.optString("price");
    }

    public String getPriceCurrencyCode() {
        return details.optString("priceCurrencyCode");
    }

    public String getSku() {
        return details.optString("sku");
    }
}
