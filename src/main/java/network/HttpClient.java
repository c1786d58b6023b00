/*
 * Sends a form-encoded POST and returns the reply body as text. post joins the values into
 * key=value pairs and lets targetUrl swap the scheme, host and port when the system property is
 * set. It writes the body with 10-second connect and read limits, then decodes a 200 reply with
 * the charset that responseCharset picks. A non-200 status or any exception is logged and becomes
 * null, and the finally block disconnects whenever a connection was opened.
 */
package network;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 얼굴 인증 API 용 form POST 클라이언트
 */

public class HttpClient {

    private static final String TAG = "HttpClient";

    /**
     * 시스템 속성: 값(예: http://127.0.0.1:8091)이 있으면 요청 URL 의 scheme://host[:port] 를 이 값으로 바꿔 보낸다.
     * 얼굴 인증 API 서버를 루프백 서버로 돌릴 때 쓴다.
     */
    public static final String FACE_API_BASE_URL = "faceApi.baseUrl";

    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;

    /**
     * values 를 key=value&... 로 묶어 POST 한다. 값은 호출하는 쪽에서 이미 인코딩해 두므로 다시 인코딩하지 않는다.
     *
     * @return HTTP 200 이면 응답 본문, 아니면(오류 포함) null
     */
    public String post(String url, ContentValues values) {
        HttpURLConnection connection = null;
        try {
            StringBuilder params = new StringBuilder();
            if (values != null) {
                for (Map.Entry<String, Object> entry : values.valueSet()) {
                    if (params.length() > 0) {
                        params.append('&');
                    }
                    params.append(entry.getKey()).append('=');
                    // A null value still emits its key, so a null b gives "b="; the pair order is
                    // whatever valueSet yields.
                    if (entry.getValue() != null) {
                        params.append(entry.getValue());
                    }
                }
            }

            // A malformed URL or base URL throws here and ends in the catch, which returns null.
            connection = (HttpURLConnection) new URL(targetUrl(url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();

            // Reading the status waits for the server's reply to the body written above.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "post " + url + " : HTTP " + connection.getResponseCode());
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return new String(body.toByteArray(), responseCharset(connection.getContentType()));
        }
        catch (Exception e) {
            Log.e(TAG, "post " + url + " : " + e);
            return null;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // FACE_API_BASE_URL 이 있으면 url 의 경로와 쿼리만 남기고 그 앞을 바꾼다
    private String targetUrl(String url) throws Exception {
        String baseUrl = System.getProperty(FACE_API_BASE_URL);
        if (TextUtils.isEmpty(baseUrl)) {
            return url;
        }
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + new URL(url).getFile();
    }

    // Content-Type 의 charset, 없으면 UTF-8
    private Charset responseCharset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        // The name is cut from the part in its original case and stripped of
                        // quotes, so charset="UTF-16" gives UTF-16; an unknown or illegal name
                        // breaks out to the UTF-8 default.
                        return Charset.forName(part.substring("charset=".length()).replace("\"", ""));
                    }
                    catch (Exception e) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}
