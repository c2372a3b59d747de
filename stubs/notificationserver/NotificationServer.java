package notificationserver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's notification service (its server can't be reached from here), to which
 * the app posts a form: "tokens" (comma-separated push tokens) and the message's data
 * (messageType, title, body, imageUrl). It listens on this machine (127.0.0.1) and pushes the data
 * to each token: the one device it serves is this install, whose token FirebaseInstanceId keeps,
 * and it gets the message as Android's messaging host hands one over, a
 * com.google.firebase.MESSAGING_EVENT Intent with the data as extras, started at the app's
 * messaging service. A form without tokens or a messageType is refused (400).
 */
public class NotificationServer {

    private final HttpServer server;
    private final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();

    private NotificationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/notify", this::handle);
        server.start();
    }

    public static NotificationServer start() throws IOException {
        return new NotificationServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app posts to. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/notify";
    }

    /** The forms accepted so far, in order. */
    public List<Map<String, String>> getMessages() {
        return messages;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> data = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                data.put(URLDecoder.decode(field.substring(0, equals), "UTF-8"), URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
            }
        }
        String tokens = data.remove("tokens");
        int code = 400;
        String answer = "{\"error\":\"tokens and messageType are required\"}";
        if (tokens != null && !tokens.isEmpty() && data.containsKey("messageType")) {
            messages.add(data);
            int delivered = 0;
            if (Arrays.asList(tokens.split(",")).contains(FirebaseInstanceId.getInstance().getToken())) {
                deliver(data);
                delivered++;
            }
            code = 200;
            answer = "{\"accepted\":" + tokens.split(",").length + ",\"delivered\":" + delivered + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void deliver(Map<String, String> data) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        for (ResolveInfo service : context.getPackageManager().queryIntentServices(intent, 0)) {
            context.startService(new Intent(intent).setClassName(context, service.serviceInfo.name));
        }
    }
}
