package testsupport;

import android.content.Context;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part before the app runs, as a device does it: FirebaseInitProvider initialises the
 * default FirebaseApp from the app's resources (Robolectric installs no providers), and the device
 * has an ANDROID_ID (Robolectric leaves it null).
 */
public final class AppHost {

    public static final String ANDROID_ID = "0123456789abcdef";

    private AppHost() {
    }

    public static Context prepare() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        return context;
    }
}
