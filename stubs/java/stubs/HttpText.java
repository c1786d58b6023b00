// Part of the loopback stand-in servers in this folder: reads their request bodies and forms and
// sends their replies.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class HttpText {

    private HttpText() {
    }

    /** The whole stream as UTF-8 text. */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Sends body with the status code and content type. */
    static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The pairs of a form body ("k=v&k=v"), split on the first '='; nothing is decoded. */
    static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                if (!pair.isEmpty()) {
                    params.put(pair, "");
                }
            } else {
                // Unlike standard form decoding, keys are never URL-decoded, and a repeated key
                // keeps only its last value.
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /** form with each value URL-decoded in charset; a value that is not form-encoded stays as sent. */
    static Map<String, String> decode(Map<String, String> form, Charset charset) {
        for (Map.Entry<String, String> param : form.entrySet()) {
            try {
                param.setValue(URLDecoder.decode(param.getValue(), charset));
            } catch (IllegalArgumentException e) {
                // not form-encoded: kept as sent
            }
        }
        return form;
    }
}
