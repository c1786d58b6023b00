package helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the main thread, one task at a time in the order given, on a single daemon
 * thread shared by the whole app.
 */
public final class TaskRunner {

    private static TaskRunner instance;

    private final ExecutorService executor;

    private TaskRunner() {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "TaskRunner");
                // A daemon thread does not keep the process alive on its own.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * synchronized, so concurrent first calls still create only one executor and one thread.
     */
    public static synchronized TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    public void execute(Runnable task) {
        // Tasks run strictly in submission order, so a slow task delays every task after it.
        executor.execute(task);
    }
}
