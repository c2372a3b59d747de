/*
 * Plain holder for one saved user: uuid, device id, referral code, profile text, a notification
 * count and a list of push tokens, all reached through getters and setters. StorageDaoImpl writes
 * each field to its own user_info_table column and turns the token list into a single text column
 * with StringTypeConverter.
 */
package com.app.restclient.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of user_info_table, keyed by uuid.
 */
public class UserInfo {
    private String uuid;
    private String deviceId;
    private String referralCode;
    private String name;
    private String email;
    private String imageUrl;
    /**
     * Kept as a String, so it is stored and read back as text rather than as a number.
     */
    private String notificationCount;
    /**
     * Starts as an empty list, but setPushTokens stores whatever list it gets, null included, and
     * the getter returns this same list, so a caller's changes to it show in this object.
     */
    private List<String> pushTokens = new ArrayList<>();

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getNotificationCount() {
        return notificationCount;
    }

    public List<String> getPushTokens() {
        return pushTokens;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationCount(String notificationCount) {
        this.notificationCount = notificationCount;
    }

    public void setPushTokens(List<String> pushTokens) {
        this.pushTokens = pushTokens;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
