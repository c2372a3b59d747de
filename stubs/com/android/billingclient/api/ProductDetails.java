package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's ProductDetails, read from JSON like
 * {"productId":"sku_100","productType":"inapp","oneTimePurchaseOfferDetails":
 * {"formattedPrice":"$1.00","priceAmountMicros":1000000,"priceCurrencyCode":"USD"}}.
 */
public final class ProductDetails {

    private final String productId;
    final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    public ProductDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        productId = details.getString("productId");
        productType = details.getString("productType");
        JSONObject offer = details.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimePurchaseOfferDetails = offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public static final class OneTimePurchaseOfferDetails {

        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(JSONObject offer) throws JSONException {
            formattedPrice = offer.getString("formattedPrice");
            priceAmountMicros = offer.getLong("priceAmountMicros");
            priceCurrencyCode = offer.getString("priceCurrencyCode");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
