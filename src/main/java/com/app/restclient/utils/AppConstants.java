package com.app.restclient.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide values loaded from the "REST" settings row (RestController.loadSettings) and read by
 * the screens. One field per value.
 */
public class AppConstants {

    public static int connectionTimeout = 60;
    public static int readTimeout = 60;
    public static int writeTimeout = 60;
    public static boolean toggleSSL;
    public static boolean toggleApiResponse;
    public static Map<String, Boolean> validation = new HashMap<>();
    public static Map<String, List<String>> headerMap = new HashMap<>();
    /**
     * Whether requests follow redirects (network.ApiClient).
     */
    public static boolean requestRedirect;
    /**
     * The support account's email; the account signed in with it is the chat admin.
     */
    public static String ADMIN_EMAIL = "";

    // Refer, premium features, coins and donations (issue 13)
    /**
     * The UPI address donations are paid to; none is set here.
     */
    public static String UPI_ID = "";
}
