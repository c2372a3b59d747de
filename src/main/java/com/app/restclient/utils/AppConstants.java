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
     * The support account's email (the configuration's admin_email, Utility.loadConfigurations);
     * the account signed in with it is the chat admin.
     */
    public static String ADMIN_EMAIL = "";
    /**
     * Collections: with sharing on (the configuration's share_collection), only a
     * signed-in user sees a collection's share button.
     */
    public static boolean shareEnabled;

    /**
     * The UPI address donations are paid to (the configuration's upi_address).
     */
    public static String UPI_ID = "";

    /**
     * The app's service that pushes a shared collection to the recipient's devices (a form POST of
     * "tokens" and the message data); none is set here, and then no push is sent.
     */
    public static String SHARE_NOTIFICATION_URL = "";
}
