/*
 * Returns the shared ApiClient Retrofit client, rebuilt only when the push.server system property
 * is set. The rebuilt client adds an interceptor that rewrites every request's scheme, host and
 * port to that address and keeps the path and query.
 */
package app.network;

import network.ApiClient;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The push tester's name for the same client: headers and getClient(baseUrl) come from ApiClient.
 */
public class ResetHelper extends ApiClient {

    /**
     * The push services' address on this machine (for example http://127.0.0.1:8089), unset in
     * normal use. When set, every call made through this client goes there instead of the
     * Google host its URL names.
     */
    public static final String SERVER_PROPERTY = "push.server";

    public static Retrofit getClient(String baseUrl) {
        Retrofit retrofit = ApiClient.getClient(baseUrl);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return retrofit;
        }
        // HttpUrl.get throws IllegalArgumentException when the property is not a valid http or
        // https URL.
        HttpUrl target = HttpUrl.get(server);
        // The cast expects ApiClient to have built its Retrofit on an OkHttpClient; newBuilder
        // keeps its existing settings and interceptors.
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build())
                        .build()))
                .build();
        return retrofit.newBuilder().client(client).build();
    }
}
