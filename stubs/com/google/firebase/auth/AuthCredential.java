package com.google.firebase.auth;

/** Stand-in for Firebase Auth's AuthCredential: here, a Google id token. */
public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
