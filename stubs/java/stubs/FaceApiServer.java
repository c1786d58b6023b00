// Stand-in for the outside face API server that TsWebViewActivity's FaceApiTask posts face
// templates to (/api/users/face/regist.do and /api/users/face/auth.do), which this closed network
// cannot reach. Plain loopback server on 127.0.0.1: registration keeps the template under the
// user (MID and UserKey), authentication compares the template with the user's registered ones.
// Point the app at it with the system property network.HttpClient.FACE_API_BASE_URL
// ("faceApi.baseUrl") = getBaseUrl().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FaceApiServer {
    public static final String REGIST_PATH = "/api/users/face/regist.do";
    public static final String AUTH_PATH = "/api/users/face/auth.do";

    /** Similarity (1 minus the mean absolute difference of the features) from which two faces match. */
    public static final float MATCH_THRESHOLD = 0.9f;

    /** Zero bytes after the big-endian feature floats, as the face engine stand-in writes them. */
    private static final int FEATURE_PAD = 20;

    private final HttpServer server;
    private final Map<String, List<float[]>> templates = new HashMap<>();

    /** Binds 127.0.0.1 at port, or at a free port when port is 0. */
    public FaceApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(REGIST_PATH, exchange -> handle(exchange, true));
        server.createContext(AUTH_PATH, exchange -> handle(exchange, false));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port, the value for the app's face API base URL setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange, boolean regist) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
                return;
            }
            Map<String, String> params = parseForm(HttpText.read(exchange.getRequestBody()));
            String user = params.get("MID") + "|" + params.get("UserKey");
            float[] features = parseTemplate(params.get("Template"));

            String code;
            String message;
            if (features == null) {
                code = "9003";
                message = "얼굴 템플릿이 올바르지 않습니다.";
            } else if (regist) {
                synchronized (templates) {
                    templates.computeIfAbsent(user, k -> new ArrayList<>()).add(features);
                }
                code = "0000";
                message = "얼굴이 등록되었습니다.";
            } else {
                List<float[]> registered;
                synchronized (templates) {
                    registered = templates.get(user) == null ? null : new ArrayList<>(templates.get(user));
                }
                if (registered == null) {
                    code = "9001";
                    message = "등록된 얼굴이 없습니다.";
                } else {
                    float best = 0;
                    for (float[] template : registered) {
                        best = Math.max(best, similarity(template, features));
                    }
                    if (best >= MATCH_THRESHOLD) {
                        code = "0000";
                        message = "얼굴이 인증되었습니다.";
                    } else {
                        // the code the app itself gives a face it could not recognise
                        code = "P101";
                        message = "등록된 얼굴과 다릅니다.";
                    }
                }
            }

            Map<String, String> result = new LinkedHashMap<>();
            result.put("ReqType", params.get("ReqType"));
            result.put("UserKey", params.get("UserKey"));
            result.put("ResultMsg", message);
            result.put("MID", params.get("MID"));
            result.put("Moid", params.get("Moid"));
            result.put("ResultCode", code);
            result.put("TID", String.valueOf(System.currentTimeMillis()));
            HttpText.reply(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=UTF-8", new JSONObject(result).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // key=value pairs joined with &; values are URL-decoded with the request's CharSet (UTF-8 if
    // absent or unknown)
    private static Map<String, String> parseForm(String body) {
        Map<String, String> raw = HttpText.form(body);
        Charset charset = StandardCharsets.UTF_8;
        try {
            if (raw.get("CharSet") != null && !raw.get("CharSet").isEmpty()) {
                charset = Charset.forName(raw.get("CharSet"));
            }
        } catch (IllegalArgumentException e) {
            charset = StandardCharsets.UTF_8;
        }
        return HttpText.decode(raw, charset);
    }

    // Base64 (with line breaks) of big-endian floats followed by FEATURE_PAD zero bytes; null if
    // the template is missing or holds no float
    private static float[] parseTemplate(String template) {
        if (template == null || template.isEmpty()) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(template);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int count = (bytes.length - FEATURE_PAD) / 4;
        if (count <= 0) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        float[] features = new float[count];
        for (int i = 0; i < count; i++) {
            features[i] = buffer.getFloat();
        }
        return features;
    }

    // 1 minus the mean absolute difference; 0 for lists of different length
    private static float similarity(float[] a, float[] b) {
        if (a.length != b.length) {
            return 0;
        }
        float diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        return Math.max(0, 1 - diff / a.length);
    }

    /** Runs the server alone: args[0] is the port (default 8091). */
    public static void main(String[] args) throws IOException {
        FaceApiServer server = new FaceApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        server.start();
        System.out.println("face API stand-in at " + server.getBaseUrl());
    }
}
