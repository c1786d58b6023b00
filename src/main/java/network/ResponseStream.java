/*
 * Holds the input and output streams of one request in protected fields that subclasses may set
 * directly; both start null until something sets them.
 */
package network;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 요청 하나의 입출력 스트림
 */
public abstract class ResponseStream {
    protected InputStream inputStream = null;
    protected OutputStream outputStream = null;

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
