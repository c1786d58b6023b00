/*
 * Holds the HTTP state of one request: the URL that prepare sets, the connection that connect
 * sets, and the response input stream, opened from the connection on first request and cached in
 * the inherited inputStream field.
 */
package network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransaction extends ResponseStream {
    private URL url = null;
    private HttpURLConnection connection = null;

    @Override
    public InputStream getInputStream() {
        // An IOException leaves inputStream null, so the next call tries to open the stream again.
        try {
            if (inputStream == null)
                inputStream = connection.getInputStream();
        } catch (IOException e) {
            // Exception 무시
        }
        return inputStream;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public URL getUrl() {
        return url;
    }

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void setUrl(URL url) {
        this.url = url;
    }
}
