/*
 * Sets up, for one push test, a fresh app context with the PushManager singleton cleared and a
 * local PushServer that PushService posts to. It then gives the tests helpers to record listener
 * callbacks, filter the server's recorded requests and read or write the app's private files. The
 * constructor must run before any PushManager.getInstance call in a test, and stop() must run
 * after the test so the static server URL does not carry into the next one.
 */
package app.push;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.PushServer;
import testsupport.AppHost;

/** The push tests' part of the host: a fresh process's push state and the push server stand-in. */
public final class PushHost {
    public final Context ctx;
    public final PushServer server;
    /**
     * Listener callbacks append here while tests poll the list with await, so a copy-on-write list
     * lets those reads and writes overlap.
     */
    public final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    public PushHost() throws Exception {
        ctx = AppHost.prepare();
        Field instance = PushManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // a new process: the singleton is made again with this app
        server = PushServer.start(0);
        // PushService reads this static URL, so the test's push requests go to the server just
        // started; stop() puts it back to "".
        PushService.serverUrl = server.baseUrl();
    }

    public void stop() {
        server.stop();
        PushService.serverUrl = "";
    }

    /** A PushListener that records "callback:status[:value]". */
    public PushListener recorder() {
        return (PushListener) java.lang.reflect.Proxy.newProxyInstance(PushListener.class.getClassLoader(),
                new Class<?>[] {PushListener.class}, (p, m, a) -> {
                    // Each call becomes one string: onPushEvent("000", "tokA") gives
                    // "onPushEvent:000:tokA", and when the second argument is not a String only
                    // the name and first argument are kept. Every listener method is taken to have
                    // at least two arguments.
                    events.add(m.getName() + ":" + a[0] + (a[1] instanceof String ? ":" + a[1] : ""));
                    return null;
                });
    }

    public List<PushServer.Request> requests(String path) {
        List<PushServer.Request> list = new ArrayList<>();
        for (PushServer.Request r : server.requests()) {
            if (r.path.equals(path)) list.add(r);
        }
        return list;
    }

    public String read(String file) throws Exception {
        // null means the file was never written and "" that it exists but is empty, as after a
        // logout, so tests can tell the two apart.
        if (!new File(ctx.getFilesDir(), file).exists()) return null;
        FileInputStream in = ctx.openFileInput(file);
        byte[] b = new byte[5120];
        int n = in.read(b);
        in.close();
        return n > 0 ? new String(b, 0, n) : "";
    }

    public void write(String file, String text) throws Exception {
        FileOutputStream out = ctx.openFileOutput(file, 0);
        out.write(text.getBytes());
        out.close();
    }

    /** The upstream messages the FCM client kept, one JSON object a line. */
    public String upstream() throws Exception {
        File f = new File(ctx.getNoBackupFilesDir(), "fcm_upstream_messages.txt");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
