package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * The host's part before the app runs, as a device does it: FirebaseInitProvider initialises the
 * default FirebaseApp from the app's resources (Robolectric installs no providers), and the device
 * has an ANDROID_ID (Robolectric leaves it null). Play services keeps the first context's package
 * manager and the manifest values read through it in statics; each test has a new application,
 * so they are read again.
 */
public final class AppHost {

    public static final String ANDROID_ID = "0123456789abcdef";

    private AppHost() {
    }

    public static Context prepare() {
        Context context = RuntimeEnvironment.getApplication();
        // Drops the FirebaseApp of an earlier test; initializeApp below throws if a default app
        // already exists.
        FirebaseApp.clearInstancesForTest();
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(com.google.android.gms.common.wrappers.Wrappers.class, "zza"), "zzb", null);
        ReflectionHelpers.setStaticField(com.google.android.gms.common.internal.zzah.class, "zzb", false);
        FirebaseApp.initializeApp(context);
        // A fixed id, so every run sees the same device.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        return context;
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // done is checked first, so a condition that already holds returns without idling; the
        // timeout is checked before each idle.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
