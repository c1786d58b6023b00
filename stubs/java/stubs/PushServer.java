/*
 * Stand-in for the push server that app.push.PushHttpClient talks to (the push meta-data baseURL /
 * PushService.serverUrl point here). It binds 127.0.0.1 only, records every request it gets and
 * answers status "000" when the request holds what its path needs, "900" otherwise:
 *   POST /device/android     memberNo, pushToken (needed), osVer, applicationVer, model -> device registered
 *   POST /mrc/android        messageId (needed), tableKey, type -> receipt; the reply becomes pushData "detail"
 *   POST /mrc/open/android   tableKey, messageId (needed) -> open
 *   GET  /img/<name>.png     a small solid PNG for STS_URL / THUMBNAIL_URL / IMG_URL (popup, banner,
 *                            thumb); other names 404
 * A test may make the next reply on a path carry another status (answerNextWith), as a failing
 * server would. Any other path answers 404. The client posts a standard form body ("k=v&k=v" with
 * URL-encoded UTF-8 values), so the body is split on '&' and then on the first '=' and each value
 * is URL-decoded.
 * Run in-process (PushServer.start(0).baseUrl()) or, after a build, standalone with org.json from
 * the android-all jar: java -cp target/classes:<android-all jar> stubs.PushServer [port].
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class PushServer {

    /** One request as the server got it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String authorization; // Spns-Authorization (the app's package name)
        public final String udid;          // Spns-Udid
        public final Map<String, String> params;

        Request(String method, String path, String authorization, String udid, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.authorization = authorization;
            this.udid = udid;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + path + " udid=" + udid + " auth=" + authorization + " " + params;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private volatile boolean printRequests;
    private final Map<String, String> nextStatus = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private PushServer(int port) throws IOException {
        images.put("popup", png(400, 600, new Color(0x3F, 0x51, 0xB5)));
        images.put("banner", png(720, 360, new Color(0xE9, 0x1E, 0x63)));
        images.put("thumb", png(96, 96, new Color(0x4C, 0xAF, 0x50)));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static PushServer start(int port) throws IOException {
        PushServer pushServer = new PushServer(port);
        pushServer.server.start();
        return pushServer;
    }

    /** The value for the meta-data baseURL / PushService.serverUrl (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The next POST reply on path carries status instead of "000" (once). */
    public void answerNextWith(String path, String status) {
        nextStatus.put(path, status);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();

        if ("GET".equals(method) && path.startsWith("/img/") && path.endsWith(".png")) {
            String name = path.substring("/img/".length(), path.length() - ".png".length());
            byte[] image = images.get(name);
            record(exchange, method, path, new LinkedHashMap<String, String>());
            if (image == null) {
                HttpText.reply(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                HttpText.reply(exchange, HttpURLConnection.HTTP_OK, "image/png", image);
            }
            return;
        }

        if (!"POST".equals(method)) {
            HttpText.reply(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }

        Map<String, String> params = HttpText.decode(HttpText.form(HttpText.read(exchange.getRequestBody())),
                StandardCharsets.UTF_8);
        Request request = record(exchange, method, path, params);

        boolean complete = true;
        for (String name : "/device/android".equals(path) ? new String[] {"memberNo", "pushToken"} : new String[] {"messageId"}) {
            complete &= params.get(name) != null && !params.get(name).isEmpty();
        }
        Map<String, String> answer = new LinkedHashMap<>();
        String forced = nextStatus.remove(path);
        answer.put("status", forced != null ? forced : complete ? "000" : "900");
        if ("/device/android".equals(path)) {
            answer.put("memberNo", params.get("memberNo"));
            answer.put("udid", request.udid);
        } else if ("/mrc/android".equals(path)) {
            answer.put("tableKey", params.get("tableKey"));
            answer.put("messageId", params.get("messageId"));
            answer.put("type", params.get("type"));
        } else if (!"/mrc/open/android".equals(path)) {
            HttpText.reply(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        HttpText.reply(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=UTF-8", new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8));
    }

    private Request record(HttpExchange exchange, String method, String path, Map<String, String> params) {
        Request request = new Request(method, path,
                exchange.getRequestHeaders().getFirst("Spns-Authorization"),
                exchange.getRequestHeaders().getFirst("Spns-Udid"), params);
        requests.add(request);
        if (printRequests) {
            System.out.println("[push server] " + request);
        }
        return request;
    }

    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        PushServer pushServer = start(port);
        pushServer.printRequests = true;
        System.out.println("push server at " + pushServer.baseUrl());
    }
}
