package com.google.firebase.auth;

/** Stand-in for Firebase Auth's AuthResult: what a sign-in gives. */
public interface AuthResult {

    FirebaseUser getUser();
}
