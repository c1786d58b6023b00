package builder;

import method.HttpMethod;

/**
 * 파일 하나를 multipart 로 올리는 요청. 방식은 POST 이다.
 */
public class UploadRequestBuilder extends RequestBuilder {
    private final String filePath;

    public UploadRequestBuilder(String description, String url, String filePath) {
        // A multipart upload needs a body, so the method is fixed to POST.
        super(description, url, HttpMethod.POST);
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
