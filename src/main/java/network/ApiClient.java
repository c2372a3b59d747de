/*
 * Makes a Retrofit client for a base URL whose OkHttp layer copies the shared header map onto
 * every outgoing call. The interceptor reads the map per call, so the map may be filled before or
 * after getClient. getHeaders returns the live map itself, so edits to it change what later calls
 * send.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import com.app.restclient.utils.AppConstants;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for one send. The stored headers are added to every call, and the
 * timeouts (seconds), SSL and redirect settings are read from AppConstants when the client is built.
 */
public class ApiClient {

    /**
     * Read by the interceptor when the call runs, so a key removed after getClient (Content-Type,
     * which the send methods pass with the call instead) is not sent twice.
     */
    private static final Map<String, String> headers = new HashMap<>();

    /**
     * Replaces the whole set: keys missing from map are dropped rather than kept from the last
     * send.
     */
    public static void setHeaders(Map<String, String> map) {
        headers.clear();
        headers.putAll(map);
    }

    public static Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Leaves the map empty, so later calls carry only the headers Retrofit itself puts on them.
     */
    public static void clearHeaders() {
        headers.clear();
    }

    public static Retrofit getClient(String baseUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(AppConstants.connectionTimeout, TimeUnit.SECONDS)
                .readTimeout(AppConstants.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(AppConstants.writeTimeout, TimeUnit.SECONDS)
                .followRedirects(AppConstants.requestRedirect)
                .followSslRedirects(AppConstants.requestRedirect)
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    // Loops over a copy of the shared map. header replaces any value of the same
                    // name the call already had, so a stored header wins over one Retrofit set.
                    for (Map.Entry<String, String> header : new HashMap<>(headers).entrySet()) {
                        request.header(header.getKey(), header.getValue());
                    }
                    return chain.proceed(request.build());
                });
        // With the SSL setting on, any certificate and host name is accepted, so hosts with
        // self-signed certificates can be reached.
        if (AppConstants.toggleSSL) {
            try {
                X509TrustManager trustAll = new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                };
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered.
                sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                        .hostnameVerifier((hostname, session) -> true);
            } catch (Exception e) {
                // If the context cannot be built, the trace is printed and the builder keeps
                // OkHttp's default SSL setup.
                e.printStackTrace();
            }
        }
        // A new OkHttp client is built on every call, so changed AppConstants values only affect
        // clients built afterwards.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                // Callers update views from their callbacks, so those run on the main thread.
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
