package network;

import builder.RequestBuilder;
import core.ResponseParser;
import model.ApiResponse;

import java.io.Serializable;

/**
 * <h1>요청 하나의 전체 상태</h1>
 * 요청 내용(RequestBuilder), 응답 파서, 연결과 스트림(전송 중), 해석된 응답을 담는다.
 * 결과를 Handler 로 넘길 때 Bundle 에 "Value" 로 넣으므로 Serializable 이다. 같은 프로세스 안에서만
 * 넘기므로 필드는 직렬화하지 않는다.
 */
public class NetworkRequest implements Serializable {
    /**
     * Every field is transient, so after real deserialization all of them would be null. Use the
     * object only within one process.
     */
    private final transient RequestBuilder builder;
    private final transient ResponseParser parser;
    /**
     * Stays null until setTransaction is called.
     */
    private transient ResponseStream transaction = null;
    /**
     * Stays null until setResponse stores the parsed result.
     */
    private transient ApiResponse response = null;

    public NetworkRequest(RequestBuilder builder, ResponseParser parser) {
        this.builder = builder;
        this.parser = parser;
    }

    public RequestBuilder getBuilder() {
        return builder;
    }

    public ResponseParser getParser() {
        return parser;
    }

    public ResponseStream getTransaction() {
        return transaction;
    }

    public void setTransaction(ResponseStream transaction) {
        this.transaction = transaction;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public void setResponse(ApiResponse response) {
        this.response = response;
    }
}
