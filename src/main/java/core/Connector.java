/*
 * Abstract base for request senders. A subclass implements execute to send a NetworkRequest and
 * report progress through the ErrorCallback. The config, interceptor and try count are set on the
 * instance beforehand.
 */
package core;

import interceptor.RequestInterceptor;
import network.HttpContext;
import network.NetworkRequest;

import java.io.IOException;

import org.json.JSONException;

/**
 * 요청 하나를 보내는 클라이언트의 상태(설정, 인터셉터, 시도 횟수). 시도 횟수가 인스턴스마다 있으므로
 * 요청마다 새로 만든다.
 */
public abstract class Connector {
    protected HttpContext config;
    private RequestInterceptor interceptor;
    /**
     * Only stored and returned here; counting attempts is left to whoever calls setTryCount.
     */
    private int tryCount;

    public abstract void execute(NetworkRequest networkRequest, ErrorCallback callback) throws IOException, JSONException;

    public void setConfig(HttpContext config) {
        this.config = config;
    }

    public RequestInterceptor getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(RequestInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public int getTryCount() {
        return tryCount;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }
}
