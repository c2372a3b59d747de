/*
 * Verifies a purchase signature with java.security. The key text is base64-decoded into an X.509
 * RSA public key, and the purchase JSON is checked against the signature with SHA1withRSA. Every
 * failure (missing input, a bad key or a mismatch) gives false and logs an error.
 */
package com.app.restclient.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Play purchase: the signature must be the store's RSA signature of the purchase JSON,
 * made with the key whose base64 X.509 form is given. Anything else, a key that does not decode
 * included, is refused.
 */
public class Security {

    private static final String TAG = "Security";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Null or empty text in any of the three arguments is refused before any decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.error(TAG, "Purchase verification failed: missing data");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The bytes checked are the exact UTF-8 text given, so JSON that was reformatted in
            // any way no longer matches the signature.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.error(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
