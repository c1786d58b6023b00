// Stand-in for the app's API server that api.RequestSender sends the intro's requests to
// (POST /APP_VERSION, /INTRO_URGENT_NOTICE, /LOGIN_TOKEN_AUTH with Json bodies), which this closed
// network cannot reach. Plain loopback server on 127.0.0.1 that answers from a small data file
// (stubs/api-data.properties: the latest version record, the current notice, the issued tokens
// and the login answers' codes and messages),
// read again on every request, and records every request it gets.
// Point the app at it with the system property api.RequestSender.API_BASE_URL ("api.baseUrl") =
// getBaseUrl(). Run in-process (new ApiServer(0, dataFile), start()) or, after a build, standalone
// with org.json from the android-all jar: java -cp target/classes:<android-all jar> stubs.ApiServer
// [port [data file]].
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    public static final String APP_VERSION_PATH = "/APP_VERSION";
    public static final String URGENT_NOTICE_PATH = "/INTRO_URGENT_NOTICE";
    public static final String LOGIN_TOKEN_AUTH_PATH = "/LOGIN_TOKEN_AUTH";

    /** The data file in the project, relative to the project root. */
    public static final String DEFAULT_DATA_FILE = "stubs/api-data.properties";

    // the fields of each answer, in the order they are sent
    private static final String[] VERSION_FIELDS = {"OS_TYPE_CD", "VER_NO", "VER_IMP_CD", "POPUP_DSLP_YN", "APP_STOR_URL"};
    private static final String[] NOTICE_FIELDS = {"ANNO_TITL_NM", "ANNO_CNTNT"};

    /** One request as the server got it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + headers + " " + body;
        }
    }

    private final HttpServer server;
    private final Path dataFile;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    /** Binds 127.0.0.1 at port, or at a free port when port is 0, answering from dataFile. */
    public ApiServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port, the value for the app's API base URL setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = HttpText.read(exchange.getRequestBody());
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey(), String.join(",", header.getValue()));
            }
            requests.add(new Request(method, path, headers, body));

            if (!"POST".equals(method)) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
                return;
            }
            Map<String, String> params = parseFlatJson(body);

            Properties data = loadData();
            Map<String, String> answer = new LinkedHashMap<>();
            if (APP_VERSION_PATH.equals(path)) {
                for (String field : VERSION_FIELDS) {
                    answer.put(field, data.getProperty("version." + field, ""));
                }
            } else if (URGENT_NOTICE_PATH.equals(path)) {
                for (String field : NOTICE_FIELDS) {
                    answer.put(field, data.getProperty("notice." + field, ""));
                }
            } else if (LOGIN_TOKEN_AUTH_PATH.equals(path)) {
                String accessToken = params.get("accessToken");
                String mbrNo = params.get("mbrNo");
                String issuedTo = accessToken == null ? null : data.getProperty("token." + accessToken);
                // rst S for an issued pair, F otherwise; the code and message come from the data file
                String rst = issuedTo != null && issuedTo.equals(mbrNo) ? "S" : "F";
                answer.put("rst", rst);
                answer.put("rstCd", data.getProperty("login." + rst + ".rstCd", ""));
                answer.put("rstMsg", data.getProperty("login." + rst + ".rstMsg", ""));
            } else {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                return;
            }

            HttpText.reply(exchange, HttpURLConnection.HTTP_OK, "application/json;charset=UTF-8", new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Properties loadData() throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        return data;
    }

    // The string members of a flat Json object ({"k":"v", ...}); members of other types are
    // skipped, and a body that is no Json object gives no parameter.
    private static Map<String, String> parseFlatJson(String json) {
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (object.get(key) instanceof String) {
                    params.put(key, object.getString(key));
                }
            }
        } catch (JSONException e) {
            // not a Json object: no parameter
        }
        return params;
    }

    /** Runs the server alone: args[0] is the port (default 8090), args[1] the data file. */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_FILE));
        server.start();
        System.out.println("app API stand-in at " + server.getBaseUrl());
    }
}
