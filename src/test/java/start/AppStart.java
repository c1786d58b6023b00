/*
 * Starts the three local servers on free ports and points the app at them through system
 * properties and PushService's static URL. It then polls the intro screen's main looper until that
 * screen starts another activity, finishes, or twenty seconds pass. Only a TsWebViewActivity
 * target is built and shown. The dialogs field carries across polls, so each dialog is printed
 * once. The servers are stopped in finally, even when the walk returns early.
 */
package start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cj.twosome.Activity.Common.TsIntroActivity;
import com.cj.twosome.Activity.Common.TsWebViewActivity;
import com.cj.twosome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.List;

import api.RequestSender;
import app.push.PushService;
import network.HttpClient;
import stubs.ApiServer;
import stubs.FaceApiServer;
import stubs.PushServer;
import testsupport.AppHost;

/**
 * The README's start: the stand-in servers on 127.0.0.1, the launcher screen started as the
 * launcher starts it, the chain followed to the main screen; prints each screen, dialog and toast
 * and the URL the main screen loads. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Index of the next shown dialog to print. ShadowDialog keeps every dialog ever shown, so this
     * skips the ones already printed.
     */
    private int dialogs;

    @Test
    public void start() throws Exception {
        // prepare sets up the default FirebaseApp and ANDROID_ID on this test's fresh application
        // before any screen is built.
        Context app = AppHost.prepare();
        // Port 0 lets each server pick a free port, and the real address is read back later
        // through getBaseUrl.
        ApiServer api = new ApiServer(0, Paths.get(ApiServer.DEFAULT_DATA_FILE));
        api.start();
        PushServer push = PushServer.start(0);
        FaceApiServer face = new FaceApiServer(0);
        face.start();
        // The endpoints are set before the intro screen is built, so its requests go to the local
        // servers.
        System.setProperty(RequestSender.API_BASE_URL, api.getBaseUrl());
        System.setProperty(HttpClient.FACE_API_BASE_URL, face.getBaseUrl());
        PushService.serverUrl = push.baseUrl();
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup takes the activity through create, start and resume, as a launch does.
            Activity intro = Robolectric.buildActivity(TsIntroActivity.class, launch).setup().get();
            System.out.println("screen: " + intro.getClass().getSimpleName());
            Intent next = null;
            // Each pass runs the pending main-looper work, prints any new dialogs and toasts, and
            // checks for a started activity; the 10 ms sleep gives background work time between
            // passes.
            for (long end = System.currentTimeMillis() + 20000; next == null && !intro.isFinishing()
                    && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(getMainLooper()).idle();
                printDialogs();
                // getNextStartedActivity takes the intent off the shadow's queue, so each started
                // activity is seen once.
                next = shadowOf(intro).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println(intro.isFinishing() ? "intro finished" : "no next screen");
                return;
            }
            System.out.println("started: " + next);
            // Any other target is only printed, not started.
            if (!TsWebViewActivity.class.getName().equals(next.getComponent().getClassName())) return;
            Activity main = Robolectric.buildActivity(TsWebViewActivity.class, next).setup().get();
            shadowOf(getMainLooper()).idle();
            System.out.println("screen: " + main.getClass().getSimpleName());
            printDialogs();
            WebView web = main.findViewById(R.id.webview);
            // Robolectric's WebView records the URL it is asked to load rather than fetching it,
            // so the shadow reports the main screen's first address.
            System.out.println("main screen loads: " + shadowOf(web).getLastLoadedUrl());
        } finally {
            // Stopping in finally frees the ports and server threads even when the walk returns
            // early or throws.
            api.stop();
            push.stop();
            face.stop();
        }
    }

    private void printDialogs() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The loop starts at the saved count, so only dialogs shown since the last call are
        // printed.
        for (; dialogs < shown.size(); dialogs++) {
            Dialog d = shown.get(dialogs);
            StringBuilder texts = new StringBuilder();
            // Text is gathered from the dialog's whole decor view tree, so custom layouts are
            // covered as well as titles and messages.
            collect(d.getWindow().getDecorView(), texts);
            System.out.println("dialog " + d.getClass().getSimpleName() + ":" + texts);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // reset clears the latest toast, so the next poll does not print the same toast again.
            ShadowToast.reset();
        }
    }

    private static void collect(View v, StringBuilder texts) {
        // Only visible TextViews with text are appended, each in brackets, in depth-first order.
        if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) {
            texts.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
