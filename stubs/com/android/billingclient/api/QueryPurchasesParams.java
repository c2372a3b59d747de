package com.android.billingclient.api;

/** Stand-in for Play Billing's QueryPurchasesParams. The stand-in's account holds one purchase at most, of any type. */
public final class QueryPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder setProductType(String productType) {
            // The type is dropped here, whereas Play Billing returns only purchases of the given
            // type.
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
