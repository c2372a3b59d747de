/*
 * Groups app-wide settings in one object: several strings, an int version, three booleans and two
 * lists of PremiumFeature. The fields use snake_case names, and every getter and setter keeps that
 * spelling, so accessor names match field names one-to-one. The class has no logic beyond plain
 * access and toString, so nothing here checks that values are present or consistent with each
 * other.
 */
package com.app.restclient.models;

import java.util.ArrayList;
import java.util.List;

public class FirebaseConfigurations {

    private String app_sharing;
    /**
     * An int that stays 0 until setAvailable_app_version runs.
     */
    private int available_app_version;
    private boolean force_update;
    private String give_feedback;
    private String rate_app;
    private String admin_email;
    private String chat_background;
    private String privacy_policy;
    /**
     * share_collection and share_collection_v2 are separate flags; setting one leaves the other
     * unchanged.
     */
    private boolean share_collection;
    private boolean share_collection_v2;
    private String upi_address;
    /**
     * Both premium lists start empty rather than null, but their setters accept any list,
     * including null, and store the reference as given.
     */
    private List<PremiumFeature> premium_features = new ArrayList<>();
    private List<PremiumFeature> premium_features_v1 = new ArrayList<>();

    /**
     * The public no-arg constructor leaves strings null, booleans false and the version 0, with
     * the two lists already empty.
     */
    public FirebaseConfigurations() {
    }

    public String getAdmin_email() {
        return admin_email;
    }

    public String getApp_sharing() {
        return app_sharing;
    }

    public int getAvailable_app_version() {
        return available_app_version;
    }

    public String getChat_background() {
        return chat_background;
    }

    public String getGive_feedback() {
        return give_feedback;
    }

    public List<PremiumFeature> getPremium_features() {
        return premium_features;
    }

    public List<PremiumFeature> getPremium_features_v1() {
        return premium_features_v1;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public String getRate_app() {
        return rate_app;
    }

    public String getUpi_address() {
        return upi_address;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public boolean isShare_collection() {
        return share_collection;
    }

    public boolean isShare_collection_v2() {
        return share_collection_v2;
    }

    public void setAdmin_email(String admin_email) {
        this.admin_email = admin_email;
    }

    public void setApp_sharing(String app_sharing) {
        this.app_sharing = app_sharing;
    }

    public void setAvailable_app_version(int available_app_version) {
        this.available_app_version = available_app_version;
    }

    public void setChat_background(String chat_background) {
        this.chat_background = chat_background;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    public void setGive_feedback(String give_feedback) {
        this.give_feedback = give_feedback;
    }

    public void setPremium_features(List<PremiumFeature> premium_features) {
        this.premium_features = premium_features;
    }

    public void setPremium_features_v1(List<PremiumFeature> premium_features_v1) {
        this.premium_features_v1 = premium_features_v1;
    }

    public void setPrivacy_policy(String privacy_policy) {
        this.privacy_policy = privacy_policy;
    }

    public void setRate_app(String rate_app) {
        this.rate_app = rate_app;
    }

    public void setShare_collection(boolean share_collection) {
        this.share_collection = share_collection;
    }

    public void setShare_collection_v2(boolean share_collection_v2) {
        this.share_collection_v2 = share_collection_v2;
    }

    public void setUpi_address(String upi_address) {
        this.upi_address = upi_address;
    }

    /**
     * Leaves out share_collection, share_collection_v2, upi_address and both premium lists, so
     * printed output of this object does not show them.
     */
    @Override
    public String toString() {
        return "FirebaseConfigurations{" +
                "app_sharing='" + app_sharing + '\'' +
                ", available_app_version=" + available_app_version +
                ", force_update=" + force_update +
                ", give_feedback='" + give_feedback + '\'' +
                ", rate_app='" + rate_app + '\'' +
                ", admin_email='" + admin_email + '\'' +
                ", chat_background='" + chat_background + '\'' +
                ", privacy_policy='" + privacy_policy + '\'' +
                '}';
    }
}
