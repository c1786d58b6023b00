/*
 * Declares the four stages a request goes through. Each stage gets the request and an error
 * callback, the first two may throw IOException, and shouldRetry is given the try index.
 */
package interceptor;

import core.ErrorCallback;
import network.NetworkRequest;

import java.io.IOException;

/**
 * 요청의 단계(시작, 전송, 재시도 판단, 종료)마다 불리는 인터셉터
 */
public interface RequestInterceptor {
    void onStart(NetworkRequest networkRequest, ErrorCallback callback) throws IOException;

    void onSend(NetworkRequest networkRequest, ErrorCallback callback) throws IOException;

    boolean shouldRetry(int tryIndex, NetworkRequest networkRequest, ErrorCallback callback);

    void onFinish(NetworkRequest networkRequest, ErrorCallback callback);
}
