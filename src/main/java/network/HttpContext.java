package network;

/**
 * 요청마다 공유하는 연결 설정. -1 인 값은 스택의 기본값을 쓴다는 뜻이다.
 */
public class HttpContext {
    private final int readTimeout;
    private final int connectTimeout;

    /**
     * Either value may be -1 to keep the stack's own default.
     */
    public HttpContext(int readTimeout, int connectTimeout) {
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }
}
