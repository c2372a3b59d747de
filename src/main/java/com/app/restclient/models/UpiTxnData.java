/*
 * Plain holder for five strings describing one UPI transaction result: response code, status,
 * transaction id, transaction reference and a user UID. It has no constructor, equals or toString
 * of its own, so every field is null until it is set.
 */
package com.app.restclient.models;

public class UpiTxnData {
    private String responseCode;
    private String status;
    private String txnId;
    private String txnRef;
    private String userUID;

    public String getResponseCode() {
        return responseCode;
    }

    public String getStatus() {
        return status;
    }

    public String getTxnId() {
        return txnId;
    }

    public String getTxnRef() {
        return txnRef;
    }

    public String getUserUID() {
        return userUID;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setTxnRef(String txnRef) {
        this.txnRef = txnRef;
    }

    public void setUserUID(String userUID) {
        this.userUID = userUID;
    }
}
