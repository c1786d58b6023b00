/*
 * Uploads a single file as a multipart/form-data POST over the transaction's HttpURLConnection,
 * using the fixed boundary drLibrary and a part named uploadedfile. sendRequest runs the
 * interceptor's onSend, takes the file path from the UploadRequestBuilder, writes the body and
 * stores the response stream for the inherited parseResponse.
 */
package http;

import builder.RequestBuilder;
import builder.UploadRequestBuilder;
import core.ErrorCallback;
import interceptor.RequestInterceptor;
import app.log.DebugLog;
import network.NetworkRequest;
import network.HttpTransaction;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class MultipartHttpClient extends BaseHttpClient {
    /**
     * Upper bound, in bytes, on each chunk copied from the file into the request.
     */
    private int bufferSize = 1024;

    private void writeMultipart(HttpURLConnection connection, String filePath, String strData) throws IOException {
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "drLibrary");

        DebugLog.debugAt(3, "UPLOADER", "file path === " + filePath);

        FileInputStream fis = new FileInputStream(filePath);
        DataOutputStream requestStream = new DataOutputStream(connection.getOutputStream());

        requestStream.writeBytes("--" + "drLibrary" + "\r\n");
        // Takes the text after the last '/', or the whole path when there is none, since
        // lastIndexOf then returns -1.
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        DebugLog.debugAt(3, "UPLOADER", "fileName === " + fileName);
        requestStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + fileName + "\"\r\n");
        requestStream.writeBytes("\r\n");

        // Each chunk is the smaller of available() and bufferSize, and the loop ends when a read
        // returns 0 or -1. With 2500 bytes available, chunks are 1024, 1024 and 452; then
        // available() is 0, a zero-length read returns 0, and copying stops.
        int sizeAvailable = fis.available();
        int useBufferSize = Math.min(sizeAvailable, bufferSize);

        byte[] buffer = new byte[useBufferSize];
        int bytesRead = fis.read(buffer, 0, useBufferSize);
        while (bytesRead > 0) {
            requestStream.write(buffer, 0, bytesRead);
            sizeAvailable = fis.available();
            useBufferSize = Math.min(sizeAvailable, bufferSize);
            bytesRead = fis.read(buffer, 0, useBufferSize);
        }

        requestStream.writeBytes("\r\n");
        requestStream.writeBytes("--" + "drLibrary" + "--" + "\r\n");
        fis.close();
        requestStream.flush();
    }

    @Override
    public void sendRequest(NetworkRequest networkRequest, ErrorCallback errorListener) throws IOException {
        RequestInterceptor interceptor = getInterceptor();
        if (interceptor != null) {
            interceptor.onSend(networkRequest, errorListener);
        }

        RequestBuilder requestBuilder = networkRequest.getBuilder();
        HttpTransaction httpTransaction = (HttpTransaction) networkRequest.getTransaction();
        HttpURLConnection connection = httpTransaction.getConnection();
        // The cast needs a request built with an UploadRequestBuilder; any other builder throws
        // ClassCastException.
        String filePath = ((UploadRequestBuilder) requestBuilder).getFilePath();
        DebugLog.infoAt(3, "uHttpConnector", "Upload filePath : " + filePath);
        // Unlike the base class, this path reports no status to the callback; exceptions go
        // straight up to execute.
        writeMultipart(connection, filePath, buildBody(requestBuilder));
        httpTransaction.setInputStream(connection.getInputStream());
    }
}
