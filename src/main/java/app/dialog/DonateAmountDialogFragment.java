/*
 * Donation dialog offering three one-time in-app products through the Play Billing library and a
 * UPI payment through UpiHelper. onViewCreated binds the views. onActivityCreated sets up the list
 * and adapter, creates a billing client stored on RestController and starts its connection. Once
 * setup succeeds, querySkuDetails loads the products sorted by price and consumes past purchases.
 * Donate launches the billing flow for the selected product; onPurchasesUpdated then verifies,
 * acknowledges and consumes each purchase so the same amount can be bought again. UPI results flow
 * through onActivityResult to UpiHelper and back to the listener callbacks, which all call
 * submitUpiTransaction to record the transaction in Firebase and show a status toast.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.UpiTxnData;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Logger;
import com.app.restclient.utils.Security;
import com.app.restclient.utils.UpiHelper;
import com.app.restclient.utils.Utility;
import com.google.common.collect.ImmutableList;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.DonateAdapter;

public class DonateAmountDialogFragment extends DialogFragment implements View.OnClickListener, PurchasesUpdatedListener, UpiHelper.UpiResponseListener{

    private TextView donateView;

    private TextView cancelView;

    private TextView upiView;

    private RecyclerView amountList;

    private DonateAdapter amountAdapter;

    private TextView upiDataView;

    private UpiHelper upiHelper;

    /**
     * Only the first product id of the purchase is logged, or an empty string when it has none.
     * isSuccess picks between the consumed and not-consumed event names.
     */
    private void logPurchaseEvent(boolean isSuccess, String action, Purchase purchase) {
        String skuID = "";
        if(purchase.getProducts() != null && !purchase.getProducts().isEmpty()){
            skuID = purchase.getProducts().get(0);
        }

        Map<String, Object> logParams = new HashMap<>();
        logParams.put("METHOD", action);
        logParams.put("SKU", skuID);

        Utility.getInstance().logEvent("DONATION", isSuccess ? "DONATION_CONSUME" : "DONATION_NOT_CONSUME", logParams);
    }

    private void onPurchaseHandled(Purchase purchase) {
    }

    /**
     * Builds a new client each time the dialog is set up and stores it on the RestController
     * singleton, replacing any earlier one. Every other billing call in this class fetches the
     * client from there. Passing this as the listener routes purchase results to
     * onPurchasesUpdated.
     */
    private void initBilling(){
        RestController.getInstance().setBillingClient(BillingClient.newBuilder(getContext())
                .setListener(this)
                .enablePendingPurchases()
                .build());

        RestController.getInstance().getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Products are queried only on a successful setup. On any other code the failure
                // is only logged and the amount list stays empty.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.debug("BILLING", "BILLING | startConnection | RESULT OK");
                    // The BillingClient is ready. You can query purchases here.
                    querySkuDetails();
                }
                else {
                    Logger.debug("BILLING", "BILLING | startConnection | RESULT: " + billingResult.getResponseCode());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged with no reconnect, so later calls rely on the
                // isReady check in querySkuDetails.
                Logger.debug("BILLING", "BILLING | onBillingServiceDisconnected | DISCONNECTED");
            }
        });
    }

    /**
     * Checks the purchase JSON against its signature via Security.verifyPurchase. A false result
     * makes handlePurchase skip the purchase entirely.
     */
    private boolean verifySignature(String purchaseData, String signature) {
        return Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY",
                purchaseData, signature);
    }

    /**
     * Consumes every non-null purchase in the list whatever its state, so each product can be
     * bought again. A null or empty list returns at once. Each result is only logged.
     */
    private void allowMultiplePurchases(final List<Purchase> purchaseList) {
        if(purchaseList == null || purchaseList.isEmpty()){
            return;
        }

        for(final Purchase purchase: purchaseList) {
            if(purchase != null){
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                RestController.getInstance().getBillingClient().consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseToken!= null) {
                            Logger.debug("BILLING", "AllowMultiplePurchases success, responseCode: " + billingResult.getResponseCode());
                            logPurchaseEvent(true, "allowMultiplePurchases", purchase);
                        }
                        else{
                            Logger.debug("BILLING", "Can't allowMultiplePurchases, responseCode: " + billingResult.getResponseCode());
                            logPurchaseEvent(false, "allowMultiplePurchases", purchase);
                        }
                    }
                });
            }
        }
    }


    /**
     * Queries all owned in-app purchases and consumes each one, so an amount bought earlier but
     * never consumed becomes purchasable again. The query's result code is not checked; whatever
     * list comes back is iterated.
     */
    private void allowPastPurchases(){
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        RestController.getInstance().getBillingClient().queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseList) {
                for(final Purchase purchase: purchaseList) {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    RestController.getInstance().getBillingClient().consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && outToken!=null) {
                                Logger.debug("BILLING", "clearHistory | AllowMultiplePurchases success, responseCode: " + billingResult.getResponseCode());
                                logPurchaseEvent(true, "clearHistory", purchase);
                            }
                            else {
                                Logger.debug("BILLING", "clearHistory | Can't allowMultiplePurchases, responseCode: " + billingResult.getResponseCode());
                                logPurchaseEvent(false, "clearHistory", purchase);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * The same three product ids as skus. Their order here does not matter because querySkuDetails
     * sorts the results by price.
     */
    private List buildProductParams() {
        return Arrays.asList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("sku_50")
                        .setProductType("inapp")
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("sku_100")
                        .setProductType("inapp")
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("sku_200")
                        .setProductType("inapp")
                        .build()
        );
    }

    /**
     * A purchase is acted on only if its signature verifies and its state is PURCHASED, so pending
     * purchases are skipped. Only unacknowledged purchases are acknowledged and consumed here;
     * already-acknowledged ones are left to allowMultiplePurchases and allowPastPurchases.
     */
    private void handlePurchase(final Purchase purchase) {
        String purchaseData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        if (!verifySignature(purchaseData, signature)) {
            Logger.error("DonateAmountDialogFragm", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            /* Purchase successful */
            Utility.getInstance().logEvent("DONATION", "DONATE_DONE", new HashMap<String, Object>());

            if (!purchase.isAcknowledged()) {

                // Acknowledge and consume are both started without waiting for each other, so
                // their callbacks may arrive in either order.
                AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                // Acknowledge the purchase if it hasn't already been acknowledged.
                RestController.getInstance().getBillingClient().acknowledgePurchase(consumeParams, acknowledgeListener);

                onPurchaseHandled(purchase);

                /* Allow this purchase to be made again */
                ConsumeParams consumeParams1 = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                RestController.getInstance().getBillingClient().consumeAsync(consumeParams1, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseToken!= null) {
                            Logger.debug("BILLING", "handlePurchase | AllowMultiplePurchases success, responseCode: " + billingResult.getResponseCode());
                            logPurchaseEvent(true, "handlePurchase", purchase);
                        }
                        else{
                            Logger.debug("BILLING", "handlePurchase | Can't allowMultiplePurchases, responseCode: " + billingResult.getResponseCode());
                            logPurchaseEvent(false, "handlePurchase", purchase);
                        }
                    }
                });
            }
        }
    }


    /**
     * Closes the dialog and logs success only when the acknowledgement returns OK. On any other
     * code the failure is logged and the dialog stays open.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // purchase acknowledged
                Logger.debug("BILLING", "onAcknowledgePurchaseResponse | BILLING | startConnection | RESULT OK");
                dismiss();
                Utility.getInstance().logEvent("DONATION", "DONATE_SUCCESS", new HashMap<String, Object>());

            }else {
                Logger.debug("BILLING", "onAcknowledgePurchaseResponse | BILLING | startConnection | RESULT: " + billingResult.getResponseCode());
            }

        }
    };
    private List skus = Arrays.asList("sku_50", "sku_100", "sku_200");


    private void setClickListeners(){
        cancelView.setOnClickListener(this);
        donateView.setOnClickListener(this);
        upiView.setOnClickListener(this);
        upiDataView.setOnClickListener(this);
    }

    /**
     * Does nothing but log when the client is not ready, for example after a failed setup or a
     * disconnect.
     */
    private void querySkuDetails() {

        if (RestController.getInstance().getBillingClient().isReady()) {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(buildProductParams())
                    .build();

            RestController.getInstance().getBillingClient().queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                              @NonNull List<ProductDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.debug("BILLING", "querySkuDetailsAsync, responseCode: " + billingResult.getResponseCode() + " Size " + (skuDetailsList != null ? skuDetailsList.size(): "NULL"));

                        // Sorts ascending by price in micros (millionths of the currency unit).
                        // For example, 2,000,000 (2.00) comes before 5,000,000 (5.00); equal
                        // prices compare as 0.
                        Collections.sort(skuDetailsList, new Comparator<ProductDetails>() {
                            @Override
                            public int compare(ProductDetails a, ProductDetails b) {
                                if (a.getOneTimePurchaseOfferDetails().getPriceAmountMicros() > b.getOneTimePurchaseOfferDetails().getPriceAmountMicros()) {
                                    return 1;
                                }
                                if (a.getOneTimePurchaseOfferDetails().getPriceAmountMicros() < b.getOneTimePurchaseOfferDetails().getPriceAmountMicros()) {
                                    return -1;
                                }
                                double moneyA = a.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                double moneyB = b.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                                return 0;
                            }
                        });

                        // The adapter receives the sorted list, so the cheapest amount is listed
                        // first.
                        amountAdapter.replaceItems(skuDetailsList);


                    } else {
                        Logger.debug("BILLING", "Can't querySkuDetailsAsync, responseCode: " + billingResult.getResponseCode());
                    }
                }
            });

            // Clearing old purchases starts right after the product query is sent, without waiting
            // for its response.
            allowPastPurchases();

        }
        else {
            Logger.debug("BILLING", "Billing Client not ready");
        }
    }

    /**
     * Builds a transaction record and writes it, then reacts to the status. txnId is stored only
     * when non-empty, and the user's uid only when someone is signed in.
     */
    private void submitUpiTransaction(String txnId, String txnRef, String Status, String responseCode){
        UpiTxnData upiTxnData = new UpiTxnData();

        if(!TextUtils.isEmpty(txnId)){
            upiTxnData.setTxnId(txnId);
        }

        upiTxnData.setTxnRef(txnRef);
        upiTxnData.setStatus(Status);
        upiTxnData.setResponseCode(responseCode);

        if(Utility.getInstance().getCurrentUser()!= null){
            upiTxnData.setUserUID(Utility.getInstance().getCurrentUser().getUid());
        }

        // push() only generates a new unique key under upi_transactions. The record is written
        // through updateChildren below as the map {key: record}, and the completion result is
        // ignored.
        DatabaseReference reference = RestController.getInstance().getDatabase().getReference().child("upi_transactions").push();
        String key = reference.getKey();
        Map<String, Object> map = new HashMap<>();

        map.put(key, upiTxnData);

        RestController.getInstance().getDatabase().getReference().child("upi_transactions").updateChildren(map,
                new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {

                    }
                });

        // Status matching ignores case. SUBMITTED and SUCCESS close the dialog using
        // dismissAllowingStateLoss, which still works after the fragment's state is saved. FAILURE
        // and CANCELED keep the dialog open so the user can retry. Any other status is stored but
        // shows no toast.
        if("SUBMITTED".equalsIgnoreCase(Status)){
            Utility.getInstance().showToast(getString(R.string.donation_is_in_processing), RestController.getInstance());
            Utility.getInstance().logEvent("DONATION", "DONATION_UPI_SUBMITTED", new HashMap<String, Object>());
            dismissAllowingStateLoss();
        }
        else if("SUCCESS".equalsIgnoreCase(Status)){
            Utility.getInstance().showToast(getString(R.string.donation_has_been_completed_successfully), RestController.getInstance());
            Utility.getInstance().logEvent("DONATION", "DONATION_UPI_SUCCESS", new HashMap<String, Object>());
            dismissAllowingStateLoss();
        }
        else if("FAILURE".equalsIgnoreCase(Status)){
            Utility.getInstance().showToast(getString(R.string.donation_has_been_failed), RestController.getInstance());
            Utility.getInstance().logEvent("DONATION", "DONATION_UPI_FAILURE", new HashMap<String, Object>());
        }
        else if("CANCELED".equalsIgnoreCase(Status)){
            Utility.getInstance().showToast(getString(R.string.donation_has_been_canceled), RestController.getInstance());
            Utility.getInstance().logEvent("DONATION", "DONATION_UPI_CANCELED", new HashMap<String, Object>());
        }
    }


    //UPI Helper Callback
    @Override
    public void onTransactionSuccess(String txnId, String txnRef, String Status, String responseCode) {
        submitUpiTransaction(txnId, txnRef, Status,  responseCode);

    }

    //UPI Helper Callback
    @Override
    public void onTransactionSubmitted(String txnId, String txnRef, String Status, String responseCode) {
        submitUpiTransaction(txnId, txnRef, Status,  responseCode);

    }

    //UPI Helper Callback
    @Override
    public void onTransactionFailed(String txnId, String txnRef, String Status, String responseCode) {
        submitUpiTransaction(txnId, txnRef, Status,  responseCode);

    }

    //UPI Helper Callback
    @Override
    public void onAppNotFound() {
        // No record is written here, since no transaction was started.
        Utility.getInstance().logEvent("DONATION", "NO_UPI_APP", new HashMap<String, Object>());
        Utility.getInstance().showToast("No UPI app is available to make this donation", RestController.getInstance());
    }

    //Billing Callback Function
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Logger.debug("BILLING", "onPurchasesUpdated: " + billingResult.getResponseCode());
        // Each purchase goes through handlePurchase only on OK with a non-null list. USER_CANCELED
        // and every other code log the same dismiss event, with the code and debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (final Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Map<String, Object> logParams = new HashMap<>();
            logParams.put("RESPONSE_CODE", billingResult.getResponseCode());
            logParams.put("DEBUG_MESSAGE", billingResult.getDebugMessage());
            Utility.getInstance().logEvent("DONATION", "DONATE_DIALOG_DISMISS", logParams);

        }
        else {
            Map<String, Object> logParams = new HashMap<>();
            logParams.put("RESPONSE_CODE", billingResult.getResponseCode());
            logParams.put("DEBUG_MESSAGE", billingResult.getDebugMessage());
            Utility.getInstance().logEvent("DONATION", "DONATE_DIALOG_DISMISS", logParams);
        }

        // Runs for every result code and returns at once when purchases is null. On OK it consumes
        // the same purchases handlePurchase has just handled.
        allowMultiplePurchases(purchases);

    }

    //UPI Helper Callback
    @Override
    public void onTransactionCancelled(String txnId, String txnRef, String Status, String responseCode) {
        submitUpiTransaction(txnId, txnRef, Status,  responseCode);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on onViewCreated having bound amountList and the other views first.
        amountList.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        amountList.setLayoutManager(layoutManager);

        amountList.setItemAnimator(new DefaultItemAnimator());
        // The adapter must exist before initBilling, because the product query callback fills it.
        amountAdapter = new DonateAdapter(new ArrayList<ProductDetails>());
        amountList.setAdapter(amountAdapter);

        upiView.setText(AppConstants.UPI_ID);
        initBilling();
        setClickListeners();

        // The helper is given this fragment, and its result arrives through onActivityResult
        // below.
        upiHelper = new UpiHelper(this);
        upiHelper.setListener(this);

        Utility.getInstance().logEvent("DONATION", "DONATE_DIALOG_OPEN", new HashMap<String, Object>());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to the UPI helper, whatever its request code.
        upiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        donateView = view.findViewById(R.id.textViewDonate);
        cancelView = view.findViewById(R.id.textViewCancel);
        upiView = view.findViewById(R.id.textViewUPI);
        amountList = view.findViewById(R.id.recyclerView);
        upiDataView = view.findViewById(R.id.textViewUpiData);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.textViewDonate:
                Map<String, Object> logParams = new HashMap<>();
                // -1 means no amount is selected. In that case a toast is shown and the event is
                // logged without a SKU_ID.
                if(amountAdapter.getSelectedPosition() != -1){
                    ImmutableList productList = ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(amountAdapter.getSelectedItem()).build()
                    );
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
                    RestController.getInstance().getBillingClient().launchBillingFlow(getActivity(), flowParams);
                    logParams.put("SKU_ID", amountAdapter.getSelectedItem().getProductId());
                }
                else{
                    Utility.getInstance().showToast(getString(R.string.please_select_donation_amount), getContext());
                }

                Utility.getInstance().logEvent("DONATION", "DONATE_DIALOG_DONATE", logParams);

                break;
            case R.id.textViewCancel:
                Utility.getInstance().logEvent("DONATION", "DONATE_DIALOG_DISMISS", new HashMap<String, Object>());
                dismiss();
                break;
            case R.id.textViewUPI:
            case R.id.textViewUpiData:
                // Asks for an amount of "1". The reference is "RestClient" followed by the current
                // time in milliseconds, so attempts made in different milliseconds get different
                // references.
                upiHelper.startPayment(String.valueOf(1), "RestClient"+ Calendar.getInstance().getTimeInMillis());
                Utility.getInstance().logEvent("DONATION", "DONATE_DIALOG_UPI_CLICK", new HashMap<String, Object>());
            break;
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content is set, which is why it
        // happens here rather than in onStart.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Widens the dialog window to the full screen width while keeping its height fitted to
            // the content.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_donate_amount_dialog, container, false);
    }
}
