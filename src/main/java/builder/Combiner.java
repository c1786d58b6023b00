package builder;

/**
 * 요청 본문(getBodyData)을 보낼 형태로 묶는다. BaseHttpClient 는 결과를 String 으로 받아 UTF-8 로 쓴다.
 */
public interface Combiner {
    /**
     * The builder also gives access to the method and headers, not only to getBodyData.
     */
    Object combine(RequestBuilder builder);
}
