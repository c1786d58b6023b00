package builder;

import method.HttpMethod;
import model.ApiData;

import java.net.HttpURLConnection;

/**
 * <h1>요청 하나의 내용</h1>
 * URL, 요청 방식, 헤더, 요청 본문(ApiData)과 본문을 묶는 Combiner, 그리고 받은 응답 문자열을 담는다.
 * <ul><li>setBody/getBodyData: 보낼 요청 본문</li>
 * <li>getBody: 서버로부터 받은 응답 문자열</li></ul>
 */
public class RequestBuilder {
    // 헤더의 각 항목을 연결의 요청 속성으로 옮긴다
    private static final ConnectionConfigurator HEADER_CONFIGURATOR = new ConnectionConfigurator() {
        @Override
        public void configure(HttpURLConnection connection, RequestBuilder builder) {
            ApiData headers = builder.getHeaders();
            // With no headers set, no request properties are added.
            if (headers == null)
                return;
            for (int i = 0; i < headers.childCount(); i++) {
                ApiData header = headers.childAt(i);
                // A null value is sent as the text "null", because String.valueOf turns null into
                // that text. A later header with the same key replaces an earlier one.
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
        }
    };

    private final String description;
    private final String url;
    private final HttpMethod method;
    // 200 이 아닐 때의 최대 시도 횟수 (HttpStack.shouldRetry 가 읽는다). 0 이나 1 이면 한 번만 보낸다
    private int maxRetries = 0;
    private ApiData headers = null;
    /**
     * Starts out empty, so getBodyData returns null only after setBody(null).
     */
    private ApiData bodyData = ApiData.create();
    /**
     * Null until a response is stored. This holds what was received, not what is sent.
     */
    private String body = null;
    private Combiner combiner = null;

    public RequestBuilder(String description, String url, HttpMethod method) {
        this.description = description;
        this.url = url;
        this.method = method;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public ApiData getHeaders() {
        return headers;
    }

    public void setHeaders(ApiData headers) {
        this.headers = headers;
    }

    public ConnectionConfigurator getConnectionConfigurator() {
        // Every builder gets the same shared instance; it keeps no state and reads the headers
        // from the builder it is given.
        return HEADER_CONFIGURATOR;
    }

    public Combiner getCombiner() {
        return combiner;
    }

    public void setCombiner(Combiner combiner) {
        this.combiner = combiner;
    }

    public ApiData getBodyData() {
        return bodyData;
    }

    public void setBody(ApiData bodyData) {
        this.bodyData = bodyData;
    }

    public String getBody() {
        return body;
    }

    public void setResponseText(String body) {
        this.body = body;
    }
}
