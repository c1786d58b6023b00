package core;

import network.NetworkRequest;

/**
 * 요청 진행 상태를 받는 콜백. 0 실패, 1 시간 초과, 3 응답 스트림 준비, 32 응답 해석 실패.
 */
public interface ErrorCallback {
    /**
     * request is the request the status belongs to.
     */
    void onStatus(int status, NetworkRequest request);
}
