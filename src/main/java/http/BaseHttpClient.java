/*
 * Sends a NetworkRequest over the HttpURLConnection held in its HttpTransaction, then hands the
 * response stream to the request's ResponseParser. execute drives the sequence: interceptor
 * onStart, then sendRequest attempts while the interceptor's shouldRetry allows, then
 * parseResponse, which ends with onFinish. Progress and failures go to the ErrorCallback as
 * numeric statuses: 0 for send failures, 3 once a response stream is obtained, 32 for parse
 * failures. Each reported exception is rethrown.
 */
package http;

import builder.RequestBuilder;
import core.Connector;
import core.ErrorCallback;
import core.ResponseParser;
import interceptor.RequestInterceptor;
import app.log.DebugLog;
import method.HttpMethod;
import network.NetworkRequest;
import network.HttpTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import org.json.JSONException;

public class BaseHttpClient extends Connector {
    @Override
    public void execute(NetworkRequest networkRequest, ErrorCallback callback) throws IOException, JSONException {
        try {
            RequestInterceptor interceptor = getInterceptor();
            if (interceptor != null) {
                interceptor.onStart(networkRequest, callback);
            }
            // The count starts at 0 and rises after each attempt, so the first shouldRetry call
            // sees 1; if shouldRetry returns true only while the count is below 3, the request is
            // sent three times.
            setTryCount(0);

            // repeat while the interceptor asks for another attempt
            do {
                sendRequest(networkRequest, callback);
                setTryCount(getTryCount() + 1);
            }
            while (interceptor != null && interceptor.shouldRetry(getTryCount(), networkRequest, callback));
        } catch (Exception e) {
            if (callback != null) {
                DebugLog.error("DarkAngel", "error : " + networkRequest.getBuilder().getUrl());
                callback.onStatus(0, networkRequest);
            }
            throw e;

        }

        // Parsing runs once, after the last attempt, so only the final response stream is parsed.
        try {
            parseResponse(networkRequest, callback);
        } catch (Exception e) {
            if(callback != null) {
                DebugLog.error("DarkAngel", "error : " + networkRequest.getBuilder().getUrl());
                callback.onStatus(32, networkRequest);
            }
            throw e;
        }
    }


    /**
     * Returns null with a warning when no combiner is set; sendRequest writes this result for
     * every non-GET request, so such requests need a combiner.
     */
    protected String buildBody(RequestBuilder httpMessage) {
        String body = null;
        if (httpMessage.getCombiner() != null) {
            body = (String) httpMessage.getCombiner().combine(httpMessage);
        } else {
            DebugLog.warnAt(0, getClass().getSimpleName(), "Combine is Null");
        }
        return body;
    }

    public void sendRequest(NetworkRequest networkRequest, ErrorCallback callback) throws IOException {
        RequestInterceptor interceptor = getInterceptor();
        if (interceptor != null) {
            interceptor.onSend(networkRequest, callback);
        }
        RequestBuilder requestBuilder = networkRequest.getBuilder();
        HttpTransaction httpTransaction = (HttpTransaction) networkRequest.getTransaction();
        HttpURLConnection connection = httpTransaction.getConnection();
        // GET requests send no body; other methods enable output, take the method name from the
        // builder and write the body as UTF-8.
        if (requestBuilder.getMethod() != HttpMethod.GET) {
            OutputStream stream = null;
            connection.setDoOutput(true);

            try {
                connection.setRequestMethod(requestBuilder.getMethod().toString());
            } catch (ProtocolException e) {
                if (callback != null) {
                    DebugLog.error("DarkAngel", "error : " + networkRequest.getBuilder().getUrl());
                    callback.onStatus(0, networkRequest);
                }
                throw e;
            }

            try {
                stream = connection.getOutputStream();
                httpTransaction.setOutputStream(stream);
                stream.write(buildBody(requestBuilder).getBytes("UTF-8"));
            } catch (IOException ioe) {
                if (callback != null) {
                    DebugLog.error("DarkAngel", "error : " + networkRequest.getBuilder().getUrl());
                    callback.onStatus(0, networkRequest);
                }
                throw ioe;
            }
        }

        try {
            // Opening the input stream waits for the server's response; the stream is stored on
            // the transaction for parseResponse to read.
            httpTransaction.setInputStream(connection.getInputStream());
        } catch (IOException e) {
            if (callback != null) {
                DebugLog.error("DarkAngel", "error : " + networkRequest.getBuilder().getUrl());
                callback.onStatus(0, networkRequest);
            }
            throw e;
        }

        // Status 3 marks a send that produced a response stream.
        if (callback != null) {
            callback.onStatus(3, networkRequest);
        }
    }


    /**
     * The parser is prepared with the inherited config before parsing. A missing parser only logs
     * a warning, and onFinish still runs; a parser failure reports status 32 and skips onFinish.
     */
    protected void parseResponse(NetworkRequest networkRequest, ErrorCallback callback) throws IOException, JSONException {
        InputStream stream = networkRequest.getTransaction().getInputStream();
        ResponseParser responseParser = networkRequest.getParser();

        if (responseParser != null) {
            try {
                responseParser.prepare(networkRequest, config);
                responseParser.parse(stream);
            } catch (Exception e) {
                if (callback != null) {
                    DebugLog.error("DarkAngel", "error : " + networkRequest.getBuilder().getUrl());
                    callback.onStatus(32, networkRequest);
                }
                throw e;
            }
        } else {

            DebugLog.warnAt(0, getClass().getSimpleName(), "Parser is Null");
        }

        RequestInterceptor interceptor = getInterceptor();
        if (interceptor != null) {
            interceptor.onFinish(networkRequest, callback);
        }
    }

}
