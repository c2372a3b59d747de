/*
 * Builds the value of an HTTP Basic Authorization header: username and password joined by a colon,
 * then Base64-encoded.
 */
package app.http;

import java.io.UnsupportedEncodingException;

public abstract class Credentials {
    public static String basic(String username, String password) {
        try {
            String usernameAndPassword = username + ":" + password;
            // Every Java platform must support ISO-8859-1, so the catch below cannot fire.
            byte[] bytes = usernameAndPassword.getBytes("ISO-8859-1");
            String encoded = okio.ByteString.of(bytes).base64();
            return "Basic " + encoded;
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError();
        }
    }
}
