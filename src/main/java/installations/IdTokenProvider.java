/*
 * Declares a provider of an asynchronous ID, a synchronous token, and listeners.
 */
package installations;

import com.google.android.gms.tasks.Task;

public interface IdTokenProvider {
    void addListener(Listener listener);

    Task<String> getId();

    String getToken();

    public interface Listener {
    }
}
