package json;

import builder.RequestBuilder;
import network.NetworkRequest;

/**
 * <h1>Json 형태의 응답 처리, 문자열 및 ApiData serialize/deserialize 기능의 추상 클래스</h1>
 */

public abstract class Converter<T> {

    /**
     * Called before the request is sent, so an implementation can set headers on the request.
     */
    public abstract void prepare(RequestBuilder request);

    /**
     * <h3>서버로부터 받은 응답을 T 형태로 변환</h3>
     *
     * @param request HTTP 요청 결과를 담고 있는 RequestBuilder 객체
     * @return T 형태로 변환된 응답
     */
    public abstract T readBody(RequestBuilder request);
    public abstract NetworkRequest addValue(NetworkRequest nr, Object v);

}
