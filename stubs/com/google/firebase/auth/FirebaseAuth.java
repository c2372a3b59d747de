package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Stand-in for Firebase Auth (its servers cannot be had): a Google credential signs in
 * the account its id token names, and that account stays the current user until signOut. It is
 * kept in the app's preferences, since the app looks for a signed-in user again at every start.
 */
public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Gson gson = new Gson();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String user = preferences().getString("current_user", null);
        return user == null ? null : gson.fromJson(user, FirebaseUser.class);
    }

    /** The id token's claims (sub, email, name, picture) give the user; a token without them fails. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user;
        try {
            String[] parts = credential.idToken.split("\\.");
            // Only the claims part is decoded and the signature is never checked, whereas Firebase
            // Auth's servers verify the Google token.
            JsonObject claims = gson.fromJson(new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8"), JsonObject.class);
            user = new FirebaseUser(claims.get("sub").getAsString(), claims.get("email").getAsString(),
                    claim(claims, "name"), claim(claims, "picture"));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The credential names no account", e));
        }
        preferences().edit().putString("current_user", gson.toJson(user)).apply();
        // The task is already complete on return, unlike Firebase Auth, whose sign-in completes
        // after a server round trip.
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        preferences().edit().remove("current_user").apply();
    }

    private static String claim(JsonObject claims, String name) {
        return claims.has(name) && !claims.get(name).isJsonNull() ? claims.get(name).getAsString() : null;
    }

    private SharedPreferences preferences() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }
}
