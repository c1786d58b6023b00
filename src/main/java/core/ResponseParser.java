package core;

import network.HttpContext;
import network.NetworkRequest;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * 응답 스트림을 읽어 요청 객체에 결과를 남기는 파서
 */
public interface ResponseParser {
    /**
     * Called before parse, with the request that is to receive the result.
     */
    void prepare(NetworkRequest request, HttpContext config);

    void parse(InputStream stream) throws IOException, JSONException;
}
