/*
 * Checks two small HTTP helpers: the Basic credentials string, and a request builder that keeps
 * its URL and headers, defaults to GET and refuses to build without a URL.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import okhttp3.HttpUrl;

import org.junit.Test;

public class HttpTest {

    @Test
    public void basicCredentials() {
        // The expected value is the Basic scheme followed by the encoded user and password pair.
        assertEquals("Basic QWxhZGRpbjpvcGVuIHNlc2FtZQ==", Credentials.basic("Aladdin", "open sesame"));
    }

    @Test
    public void requestBuilderKeepsUrlAndHeaders() {
        HttpUrl url = HttpUrl.get("http://127.0.0.1/items");
        Request request = new Request.RequestBuilder().setUrl(url).addHeader("Accept", "text/plain").build();
        assertEquals(url, request.url());
        assertEquals("text/plain", request.headers().get("Accept"));
        assertEquals("Request{method=GET, url=http://127.0.0.1/items, tag=null}", request.toString());
        // A builder given no URL throws IllegalStateException on build.
        assertThrows(IllegalStateException.class, () -> new Request.RequestBuilder().build());
    }
}
