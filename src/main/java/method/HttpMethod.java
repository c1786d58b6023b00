package method;

/**
 * HTTP 요청 방식. toString() 이 그대로 요청 줄의 verb 가 된다.
 */
public enum HttpMethod {
    /**
     * Names must stay exact HTTP verbs, since toString() is sent as is.
     */
    GET,
    POST
}
