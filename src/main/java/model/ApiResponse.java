package model;

/**
 * API 응답: 요청 종류(RequestType 이름)와 응답 데이터 트리
 */
public class ApiResponse {
    /**
     * This holds the RequestType name, so compare it against that name.
     */
    private final String type;
    private final ApiData data;

    public ApiResponse(String type, ApiData data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public ApiData getData() {
        return data;
    }
}
