package api;

import method.HttpMethod;

/**
 * <h1>앱 API 요청 종류</h1>
 * 경로는 기본 URL 뒤에 붙는 "/" + 이름이다.
 */
public enum RequestType {
    // 앱 최신 버전 정보
    APP_VERSION(HttpMethod.POST),
    // 인트로 긴급 공지
    INTRO_URGENT_NOTICE(HttpMethod.POST),
    // 저장된 로그인 토큰 확인
    LOGIN_TOKEN_AUTH(HttpMethod.POST);

    private final HttpMethod method;

    RequestType(HttpMethod method) {
        this.method = method;
    }

    /**
     * For example, APP_VERSION gives "/APP_VERSION", so renaming a constant changes its URL.
     */
    public String getPath() {
        return "/" + name();
    }

    public HttpMethod getMethod() {
        return method;
    }
}
