/*
 * Replaces the send step so that only the interceptor's onSend runs, with no connection I/O here;
 * any exception from onSend is logged, reported as status 0 and not rethrown, so execute still
 * moves on to parsing.
 */
package http;

import core.ErrorCallback;
import interceptor.RequestInterceptor;
import app.log.DebugLog;
import network.NetworkRequest;

public class DefaultHttpClient extends BaseHttpClient {
    @Override
    public void sendRequest(final NetworkRequest networkRequest, final ErrorCallback callback) {
        try {
            RequestInterceptor interceptor = getInterceptor();
            if (interceptor != null) {
                interceptor.onSend(networkRequest, callback);
            }
        } catch (Exception e) {
            DebugLog.error("DarkAngel", "Request error : " + networkRequest.getBuilder().getUrl());
            if (callback != null)
                callback.onStatus(0, networkRequest);
        }
    }

}
