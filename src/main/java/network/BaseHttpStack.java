package network;

import builder.RequestBuilder;
import core.ErrorCallback;
import interceptor.RequestInterceptor;
import model.ApiData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

/**
 * <h1>요청의 생명주기를 맡는 전송 스택</h1>
 * 인터셉터의 단계에 스택의 단계를 잇는다: onStart → prepare, onSend → connect, onFinish → release.
 * 재시도 판단(shouldRetry)은 같은 이름 그대로 구현한다.
 */
public abstract class BaseHttpStack implements RequestInterceptor {
    private final HttpContext context;
    // -1 이면 구현 스택의 기본값을 쓴다
    private int readTimeout = -1;
    private int connectTimeout = -1;

    public BaseHttpStack(HttpContext context) {
        this.context = context;
    }

    /**
     * 설정(HttpContext)의 시간 제한 값을 읽어 둔다. 설정이 없으면 -1(기본값)로 남는다.
     */
    protected void initialize() {
        // Without a context both timeouts stay -1, the stack's defaults.
        if (context != null) {
            readTimeout = context.getReadTimeout();
            connectTimeout = context.getConnectTimeout();
        }
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 요청 본문의 항목을 key=value&... 형태로 묶는다. key 와 value 는 UTF-8 로 URL 인코딩한다.
     */
    protected String buildQuery(RequestBuilder builder) {
        ApiData data = builder.getBodyData();
        // null means there is no body. A data node with no children gives an empty string.
        if (data == null)
            return null;
        StringBuilder query = new StringBuilder();
        try {
            for (int i = 0; i < data.childCount(); i++) {
                ApiData item = data.childAt(i);
                // Example: children a=1 and b="x y" give a=1&b=x+y.
                if (query.length() > 0) {
                    query.append('&');
                }
                // Every child needs a key, because URLEncoder.encode does not accept null.
                query.append(URLEncoder.encode(item.getKey(), "UTF-8"));
                query.append('=');
                // getValue() never returns null, so a missing value is sent as the text null.
                query.append(URLEncoder.encode(String.valueOf(item.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 은 모든 플랫폼이 지원한다
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    public abstract void prepare(NetworkRequest networkRequest, ErrorCallback callback) throws MalformedURLException;

    public abstract void connect(NetworkRequest networkRequest, ErrorCallback callback) throws IOException;

    public abstract void release(NetworkRequest networkRequest, ErrorCallback callback);

    @Override
    public final void onStart(NetworkRequest networkRequest, ErrorCallback callback) throws IOException {
        prepare(networkRequest, callback);
    }

    @Override
    public final void onSend(NetworkRequest networkRequest, ErrorCallback callback) throws IOException {
        connect(networkRequest, callback);
    }

    @Override
    public final void onFinish(NetworkRequest networkRequest, ErrorCallback callback) {
        release(networkRequest, callback);
    }
}
