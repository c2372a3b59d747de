package com.google.firebase.dynamiclinks;

/** Stand-in for Firebase Dynamic Links (no link server here): builds links from their parts. */
public final class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
