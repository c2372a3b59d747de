package app.network;

import network.ApiClient;

/**
 * The push tester's name for the same client: headers and getClient(baseUrl) come from ApiClient.
 */
public class ResetHelper extends ApiClient {
}
