package com.app.restclient.utils;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays AppConstants.UPI_ID through an installed UPI app (a upi://pay intent started from the
 * fragment). The app's answer, "txnId=..&responseCode=..&Status=..&txnRef=..", comes back through
 * the fragment's onActivityResult and is handed to the listener by its status; no answer counts
 * as CANCELED.
 */
public class UpiHelper {

    private static final int UPI_REQUEST_CODE = 7;

    public interface UpiResponseListener {
        void onTransactionSuccess(String txnId, String txnRef, String status, String responseCode);

        void onTransactionSubmitted(String txnId, String txnRef, String status, String responseCode);

        void onTransactionFailed(String txnId, String txnRef, String status, String responseCode);

        void onTransactionCancelled(String txnId, String txnRef, String status, String responseCode);

        void onAppNotFound();
    }

    private final Fragment fragment;
    private UpiResponseListener listener;
    /**
     * Reference of the last payment started, used when the answer has no txnRef of its own.
     */
    private String txnRef;

    public UpiHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(UpiResponseListener listener) {
        this.listener = listener;
    }

    public void startPayment(String amount, String txnRef) {
        // Stored before the intent is built, so a later answer without txnRef can still be tied to
        // this payment.
        this.txnRef = txnRef;
        // Uri.Builder encodes each query value, so an amount or a reference containing spaces
        // still forms a valid Uri.
        Uri uri = new Uri.Builder().scheme("upi").authority("pay")
                .appendQueryParameter("pa", AppConstants.UPI_ID)
                .appendQueryParameter("pn", "Rest Client")
                .appendQueryParameter("tr", txnRef)
                .appendQueryParameter("tn", "Donation")
                .appendQueryParameter("am", amount)
                .appendQueryParameter("cu", "INR")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(fragment.requireContext().getPackageManager()) == null) {
            listener.onAppNotFound();
            return;
        }
        fragment.startActivityForResult(Intent.createChooser(intent, "Pay with"), UPI_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != UPI_REQUEST_CODE) {
            return;
        }
        Map<String, String> fields = new HashMap<>();
        // A null intent or a missing response extra, as when the user backs out, leaves the map
        // empty, which ends in the cancelled branch.
        String response = data != null ? data.getStringExtra("response") : null;
        if (response != null) {
            for (String pair : response.split("&")) {
                // The limit of 2 keeps any '=' inside a value; pairs with no '=' are dropped.
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    // Keys are lower-cased so any casing matches. For
                    // "txnId=T1&Status=SUCCESS&txnRef=R9" the map gets txnid T1, status SUCCESS
                    // and txnref R9, and onTransactionSuccess receives them.
                    fields.put(keyValue[0].toLowerCase(), keyValue[1]);
                }
            }
        }
        String status = fields.get("status");
        String txnId = fields.get("txnid");
        String responseCode = fields.get("responsecode");
        String ref = fields.containsKey("txnref") ? fields.get("txnref") : txnRef;
        if ("SUCCESS".equalsIgnoreCase(status)) {
            listener.onTransactionSuccess(txnId, ref, status, responseCode);
        } else if ("SUBMITTED".equalsIgnoreCase(status)) {
            listener.onTransactionSubmitted(txnId, ref, status, responseCode);
        } else if ("FAILURE".equalsIgnoreCase(status)) {
            listener.onTransactionFailed(txnId, ref, status, responseCode);
        } else {
            // Any other status, or none at all, is reported as cancelled, with the status forced
            // to CANCELED.
            listener.onTransactionCancelled(txnId, ref, "CANCELED", responseCode);
        }
    }
}
