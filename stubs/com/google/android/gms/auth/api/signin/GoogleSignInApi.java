package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Google Sign-In (Google's account picker cannot be had). The sign-in
 * intent asks for the picker; whoever plays it (a run or a test) answers with an Intent whose
 * extras "email", and optionally "id", "displayName" and "photoUrl", are the picked account's. No
 * email means nothing was picked. The account's id token is an unsigned JWT of those fields.
 */
public final class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return new GoogleSignInResult(null, Status.RESULT_CANCELED);
        }
        String id = data.getStringExtra("id");
        JsonObject claims = new JsonObject();
        // Without an "id" extra, the subject is a name-based UUID of the email, so one email
        // always gets the same subject; a real Google id token carries the account's Google id.
        claims.addProperty("sub", id != null ? id : UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString());
        claims.addProperty("email", email);
        claims.addProperty("name", data.getStringExtra("displayName"));
        claims.addProperty("picture", data.getStringExtra("photoUrl"));
        String idToken = encode("{\"alg\":\"none\"}") + "." + encode(claims.toString()) + ".";
        return new GoogleSignInResult(new GoogleSignInAccount(idToken), Status.RESULT_SUCCESS);
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
