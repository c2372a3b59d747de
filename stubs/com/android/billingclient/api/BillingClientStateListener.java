package com.android.billingclient.api;

import androidx.annotation.NonNull;

/** Stand-in for Play Billing's BillingClientStateListener. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(@NonNull BillingResult billingResult);

    void onBillingServiceDisconnected();
}
