package builder;

import java.net.HttpURLConnection;

/**
 * 연결을 연 뒤 요청 설정(헤더 등)을 연결에 적용한다.
 */
public interface ConnectionConfigurator {
    /**
     * Must be called before the connection connects, because HttpURLConnection refuses request
     * properties after that.
     */
    void configure(HttpURLConnection connection, RequestBuilder builder);
}
