/*
 * Holds an immutable HTTP request whose URL, method, headers and tag are copied from a
 * RequestBuilder when build succeeds; the builder's header builder is turned into a Headers object
 * once, in the constructor.
 */
package app.http;

import okhttp3.Headers;
import okhttp3.HttpUrl;

/**
 * An HTTP request. Use {@link RequestBuilder}
 * to create instances.
 */
public final class Request {
    private final HttpUrl url;
    private final String method;
    private final Headers headers;
    private final Object tag;

    private Request(RequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers.build();
        // Without a tag the request tags itself, so toString below prints null for that case
        // instead of recursing into its own toString.
        this.tag = builder.tag != null ? builder.tag : this;
    }

    public Headers headers() {
        return headers;
    }

    public HttpUrl url() {
        return url;
    }


    @Override public String toString() {
        return "Request{method="
                + method
                + ", url="
                + url
                + ", tag="
                + (tag != this ? tag : null)
                + '}';
    }

    public static class RequestBuilder {
        private HttpUrl url;
        private String method;
        private Headers.Builder headers;
        private Object tag;

        public RequestBuilder() {
            // Requests default to GET and start with an empty header list.
            this.method = "GET";
            this.headers = new Headers.Builder();
        }

        public RequestBuilder setUrl(HttpUrl url) {
            if (url == null) throw new IllegalArgumentException("url == null");
            this.url = url;
            return this;
        }


        public RequestBuilder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }


        public Request build() {
            // A URL is the only required part; build fails fast rather than creating a request
            // without one.
            if (url == null) throw new IllegalStateException("url == null");
            return new Request(this);
        }
    }
}
