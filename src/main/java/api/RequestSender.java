package api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.log.DebugLog;
import builder.Combiner;
import builder.RequestBuilder;
import core.ErrorCallback;
import core.ResponseParser;
import http.BaseHttpClient;
import json.JsonBodyConverter;
import model.ApiResponse;
import network.HttpContext;
import network.HttpStack;
import network.NetworkRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <h1>앱 API 요청을 만들고 보내는 곳</h1>
 * 요청은 Json 으로 보내고 받으며, 결과는 Handler 로 넘긴다.
 * <ul><li>msg.what 17: 응답을 해석했다. Bundle 의 "Value" 에 NetworkRequest 가 있다.</li>
 * <li>그 밖의 값: 처음 알려진 오류 상태(0 실패, 1 시간 초과, 32 응답 해석 실패)</li></ul>
 */
public class RequestSender {
    private static final String TAG = "RequestSender";

    /**
     * 시스템 속성: API 서버의 기본 URL(scheme://host[:port]). 없으면 앱 서버로 보낸다.
     * 루프백 서버로 돌릴 때 예: http://127.0.0.1:8090
     */
    public static final String API_BASE_URL = "api.baseUrl";
    private static final String DEFAULT_BASE_URL = "https://mo.cafe-order.example";

    private static final int CONNECT_FAIL = 0;
    private static final int CONNECT_SUCCESS = 3;
    /**
     * This value is the msg.what that the handler sees for a parsed response, the 17 in the class
     * comment.
     */
    private static final int PARSER_DOWNLOAD_END = 17;
    private static final String KEY_VALUE = "Value";

    // 시간 제한은 HttpStack 의 기본값(-1)을 쓴다
    private static final HttpContext context = new HttpContext(-1, -1);
    private static final JsonBodyConverter converter = new JsonBodyConverter();

    // 요청은 메인 스레드 밖의 한 스레드에서 순서대로 보낸다
    private static final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            // A daemon thread, so a pending request never keeps the process alive on its own.
            thread.setDaemon(true);
            return thread;
        }
    });

    private static String getBaseUrl() {
        String baseUrl = System.getProperty(API_BASE_URL);
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = DEFAULT_BASE_URL;
        }
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl;
    }

    /**
     * 요청 종류의 URL 과 방식, Json 헤더, 빈 요청 본문으로 요청을 만든다.
     */
    public static RequestBuilder createRequest(RequestType type) {
        // The URL is the base URL followed by "/" and the constant name, and the property is read
        // again on each call.
        RequestBuilder builder = new RequestBuilder(type.name(), getBaseUrl() + type.getPath(), type.getMethod());
        converter.prepare(builder);
        // The body is serialized when the builder combines it, so body data set after
        // createRequest is still sent.
        builder.setCombiner(new Combiner() {
            @Override
            public Object combine(RequestBuilder aBuilder) {
                return converter.serialize(aBuilder.getBodyData());
            }
        });
        return builder;
    }

    /**
     * 요청을 보내고 결과를 handler 로 넘긴다.
     */
    public static void send(final RequestType type, final RequestBuilder builder, final Handler handler) {
        // There is one worker thread, so requests run one at a time in the order send was called.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(type, builder, handler);
            }
        });
    }

    private static void execute(RequestType type, RequestBuilder builder, Handler handler) {
        NetworkRequest request = new NetworkRequest(builder, new ApiResponseParser(type));
        StatusReporter reporter = new StatusReporter(handler);
        HttpStack stack = new HttpStack(context);
        BaseHttpClient client = new BaseHttpClient();
        client.setInterceptor(stack);
        client.setConfig(context);
        try {
            client.execute(request, reporter);
            // This is dropped when the client already reported a status during execute, so a
            // failure reported without an exception is never followed by 17.
            reporter.onStatus(PARSER_DOWNLOAD_END, request);
        } catch (Exception e) {
            DebugLog.errorAt(0, TAG, type.name() + " : " + e);
            // This is also dropped when a status was already reported, so the handler still gets
            // exactly one message.
            reporter.onStatus(CONNECT_FAIL, request);
            // 실패한 경로에서는 클라이언트가 연결을 닫지 않으므로 여기서 닫는다. 연결을 열기 전에
            // 실패했으면 닫을 것이 없다.
            if (request.getTransaction() != null) {
                try {
                    // A null here is passed through to HttpStack.release.
                    stack.release(request, null);
                } catch (RuntimeException re) {
                    DebugLog.debug(TAG, "release : " + re);
                }
            }
        }
    }

    /**
     * 상태를 handler 로 넘긴다. 3(응답 스트림 준비)은 넘기지 않고, 한 요청의 실패는 여러 단계에서 거듭
     * 알려지므로 처음 하나만 넘긴다.
     */
    private static class StatusReporter implements ErrorCallback {
        private final Handler handler;
        private boolean reported = false;

        StatusReporter(Handler handler) {
            this.handler = handler;
        }

        @Override
        public synchronized void onStatus(int status, NetworkRequest request) {
            // The check and the set of reported happen under one lock, so two threads can never
            // both report.
            if (status == CONNECT_SUCCESS || reported) {
                return;
            }
            reported = true;
            // The status becomes msg.what, and the handler is the message target.
            Message msg = Message.obtain(handler, status);
            Bundle data = new Bundle();
            // The whole request goes into the bundle, so NetworkRequest has to stay Serializable.
            data.putSerializable(KEY_VALUE, request);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * 응답 본문(UTF-8 Json 객체 또는 배열)을 ApiData 트리로 바꿔 요청에 ApiResponse 로 남긴다.
     * 받은 문자열은 RequestBuilder 에도 남긴다.
     */
    private static class ApiResponseParser implements ResponseParser {
        private final RequestType type;
        private NetworkRequest request = null;

        ApiResponseParser(RequestType type) {
            this.type = type;
        }

        @Override
        public void prepare(NetworkRequest aRequest, HttpContext config) {
            // prepare must run before parse, because parse uses request and would throw
            // NullPointerException if it were still null.
            request = aRequest;
        }

        @Override
        public void parse(InputStream stream) throws IOException, JSONException {
            if (stream == null) {
                throw new IOException("No response stream : " + type.name());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // The whole body is read into memory before it is decoded.
            String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            // The raw text is stored before Json parsing, so it stays available even when parsing
            // then throws.
            request.getBuilder().setResponseText(text);

            Object root = new JSONTokener(text).nextValue();
            // A top-level string, number, boolean or null is rejected here. Empty text already
            // throws inside nextValue.
            if (!(root instanceof JSONObject) && !(root instanceof JSONArray)) {
                throw new JSONException("Not a Json object or array : " + type.name());
            }
            request.setResponse(new ApiResponse(type.name(), converter.buildTree(root)));
        }
    }
}
