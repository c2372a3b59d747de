package com.google.firebase.auth;

/** Stand-in for Firebase Auth's GoogleAuthProvider: turns a Google sign-in's id token into a credential. */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
