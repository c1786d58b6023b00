package installations;

import b4.Task;

public interface IdTokenProvider {
    void addListener(Listener listener);

    Task<String> getId();

    String getToken();

    public interface Listener {
    }
}
