package pushserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the push services the app's push tester sends to, which can't be reached from
 * here: the legacy FCM and GCM send endpoints (fcm/send, gcm/send with "Authorization:
 * key=<server key>"), FCM v1 (v1/projects/{id}/messages:send with "Authorization: Bearer
 * <access token>") and the OAuth token endpoint that trades a service account's signed JWT for an
 * access token. It listens on this machine (127.0.0.1); start() points the app's push client at it
 * through the "push.server" system property. Each answer is worked out from the request: only the
 * server keys, service accounts and access tokens it issued are accepted, a v1 send only with a
 * token of a service account of the URL's project, a message needs a target, and each message
 * accepted gets a new message id. Accepted messages are kept in order.
 */
public class PushServer {

    private static final String PROPERTY = "push.server";

    private static final Pattern V1_PATH = Pattern.compile("/v1/projects/([^/]+)/messages:send");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> serverKeys = ConcurrentHashMap.newKeySet();
    /** Service accounts' public keys by client_email. */
    private final Map<String, PublicKey> accounts = new ConcurrentHashMap<>();
    /** Each service account's project id, by client_email. */
    private final Map<String, String> accountProjects = new ConcurrentHashMap<>();
    /** Access tokens and when each expires (millis). */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    /** The project of the service account each access token was issued to. */
    private final Map<String, String> tokenProjects = new ConcurrentHashMap<>();
    private final List<JsonObject> messages = new CopyOnWriteArrayList<>();

    private PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fcm/send", exchange -> handle(exchange, this::legacySend));
        server.createContext("/gcm/send", exchange -> handle(exchange, this::legacySend));
        server.createContext("/v1/projects/", exchange -> handle(exchange, this::v1Send));
        server.createContext("/token", exchange -> handle(exchange, this::token));
        server.start();
    }

    public static PushServer start() throws IOException {
        PushServer pushServer = new PushServer();
        System.setProperty(PROPERTY, pushServer.getUrl());
        return pushServer;
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A new server key for the legacy FCM and GCM endpoints. */
    public String issueServerKey() {
        String key = "AAAA" + randomText(24);
        serverKeys.add(key);
        return key;
    }

    /**
     * A new service account of the project, as the JSON key file a console hands out; its
     * token_uri is this server.
     */
    public String createServiceAccount(String projectId) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        String email = "push-tester@" + projectId + ".iam.gserviceaccount.com";
        accounts.put(email, keyPair.getPublic());
        accountProjects.put(email, projectId);
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(keyPair.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        JsonObject json = new JsonObject();
        json.addProperty("type", "service_account");
        json.addProperty("project_id", projectId);
        json.addProperty("private_key_id", new BigInteger(160, random).toString(16));
        json.addProperty("private_key", pem);
        json.addProperty("client_email", email);
        json.addProperty("client_id", new BigInteger(64, random).toString());
        json.addProperty("token_uri", getUrl() + "/token");
        return json.toString();
    }

    /** The messages accepted so far, as their senders' JSON. */
    public List<JsonObject> getMessages() {
        return new ArrayList<>(messages);
    }

    private interface Handler {
        Answer answer(HttpExchange exchange, String body) throws Exception;
    }

    private static class Answer {
        final int code;
        final String contentType;
        final String body;

        Answer(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        Answer answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer = new Answer(405, "text/plain", "Only POST is allowed");
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer = handler.answer(exchange, body);
            }
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e));
        }
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(answer.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** fcm/send and gcm/send: one result per target, each with its message id. */
    private Answer legacySend(HttpExchange exchange, String body) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("key=") || !serverKeys.contains(authorization.substring(4))) {
            return new Answer(401, "text/plain", "Unauthorized: the server key is missing or unknown");
        }
        JsonObject message = parseObject(body);
        if (message == null) {
            return new Answer(400, "text/plain", "The body is not a JSON object");
        }
        List<String> targets = new ArrayList<>();
        if (message.has("registration_ids") && message.get("registration_ids").isJsonArray()) {
            for (JsonElement id : message.getAsJsonArray("registration_ids")) {
                targets.add(id.getAsString());
            }
        } else if (!text(message, "to").isEmpty()) {
            targets.add(text(message, "to"));
        }
        if (targets.isEmpty()) {
            return new Answer(400, "text/plain", "The message has no target: give \"to\" or \"registration_ids\"");
        }
        messages.add(message);
        JsonArray results = new JsonArray();
        for (String ignored : targets) {
            JsonObject result = new JsonObject();
            result.addProperty("message_id", "0:" + System.currentTimeMillis() + "%" + randomText(8));
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("multicast_id", Math.abs(random.nextLong()));
        answer.addProperty("success", targets.size());
        answer.addProperty("failure", 0);
        answer.addProperty("canonical_ids", 0);
        answer.add("results", results);
        return new Answer(200, "application/json", answer.toString());
    }

    /** v1/projects/{id}/messages:send: the message's name, which holds its id. */
    private Answer v1Send(HttpExchange exchange, String body) {
        Matcher path = V1_PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            return v1Error(404, "NOT_FOUND", "No such method");
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String accessToken = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
        Long expiry = accessTokens.get(accessToken);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return v1Error(401, "UNAUTHENTICATED", "The request has no valid access token");
        }
        if (!path.group(1).equals(tokenProjects.get(accessToken))) {
            return v1Error(403, "PERMISSION_DENIED", "The access token's service account is not of project " + path.group(1));
        }
        JsonObject request = parseObject(body);
        JsonObject message = request != null && request.has("message") && request.get("message").isJsonObject() ? request.getAsJsonObject("message") : null;
        if (message == null) {
            return v1Error(400, "INVALID_ARGUMENT", "The body has no message");
        }
        if (text(message, "token").isEmpty() && text(message, "topic").isEmpty() && text(message, "condition").isEmpty()) {
            return v1Error(400, "INVALID_ARGUMENT", "The message has no target: give token, topic or condition");
        }
        messages.add(request);
        JsonObject answer = new JsonObject();
        answer.addProperty("name", "projects/" + path.group(1) + "/messages/0:" + System.currentTimeMillis() + "%" + randomText(8));
        return new Answer(200, "application/json", answer.toString());
    }

    private Answer v1Error(int code, String status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("status", status);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return new Answer(code, "application/json", answer.toString());
    }

    /**
     * The OAuth token endpoint: a JWT bearer grant whose assertion is signed (RS256) by a service
     * account made here, not expired and asking for a scope, gets an access token for an hour.
     */
    private Answer token(HttpExchange exchange, String body) throws GeneralSecurityException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(form.get("grant_type"))) {
            return tokenError("unsupported_grant_type", "Only the JWT bearer grant is supported");
        }
        String[] parts = form.getOrDefault("assertion", "").split("\\.");
        JsonObject claims = parts.length == 3 ? parseObject(decode(parts[1])) : null;
        if (claims == null) {
            return tokenError("invalid_request", "The assertion is not a JWT");
        }
        PublicKey key = accounts.get(text(claims, "iss"));
        if (key == null) {
            return tokenError("invalid_grant", "No such service account");
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
            return tokenError("invalid_grant", "Invalid JWT signature");
        }
        if (!claims.has("exp") || claims.get("exp").getAsLong() * 1000 < System.currentTimeMillis()) {
            return tokenError("invalid_grant", "The JWT has expired");
        }
        if (text(claims, "scope").isEmpty()) {
            return tokenError("invalid_scope", "The JWT asks for no scope");
        }
        String accessToken = "ya29." + randomText(32);
        accessTokens.put(accessToken, System.currentTimeMillis() + 3600 * 1000L);
        tokenProjects.put(accessToken, accountProjects.get(text(claims, "iss")));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("expires_in", 3599);
        answer.addProperty("token_type", "Bearer");
        return new Answer(200, "application/json", answer.toString());
    }

    private Answer tokenError(String error, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        answer.addProperty("error_description", description);
        return new Answer(400, "application/json", answer.toString());
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String decode(String base64Url) {
        try {
            return new String(Base64.getUrlDecoder().decode(base64Url), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString().trim() : "";
    }

    private String randomText(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
