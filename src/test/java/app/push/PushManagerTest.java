/*
 * Tests PushManager against a local PushServer under Robolectric. init fetches and saves a token;
 * registration posts the member, token and device versions to /device/android and stores them
 * encrypted; check-only calls skip unchanged data; failures retry after getTimeout; and open
 * confirmations go over HTTP or as FCM upstream messages depending on kind.dat. Each test gets a
 * new PushHost, so the manager singleton and the server are fresh. Results are read from the
 * recorded listener events, the server's requests and the files regId.dat, push_Info.dat,
 * version_Info.dat and kind.dat. Asynchronous results are awaited, while checks that fail before
 * sending report at once.
 */
package app.push;

import static testsupport.AppHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.cj.twosome.Activity.Common.TsIntroActivity;
import com.cj.twosome.Activity.Common.TsWebViewActivity;
import com.cj.twosome.Activity.Common.TsWebViewActivityTest;
import com.cj.twosome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import api.RequestSender;
import app.util.Logger;
import messaging.CryptoUtils;
import stubs.ApiServer;
import stubs.PushServer;
import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    /**
     * The device id serves as the encryption key and as the third field of the stored push info.
     */
    private static final String KEY = AppHost.ANDROID_ID;
    private PushHost host;
    private PushManager push;

    @Before
    public void setUp() throws Exception {
        host = new PushHost();
        // Taken only after PushHost has cleared the singleton, so this manager is built on this
        // test's context.
        push = PushManager.getInstance(host.ctx);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // As the main screen does: init fetches the token, saves it and reports it.
    private String initToken() throws Exception {
        push.setListener(host.recorder());
        // Clearing first leaves only init's own event to count.
        host.events.clear();
        push.init("1234567890");
        await(() -> host.events.size() == 1);
        String token = host.read("regId.dat");
        // init reports the same token it wrote to regId.dat; removing the event leaves the list
        // empty for the caller's own assertions.
        assertEquals("onPushEvent:000:" + token, host.events.remove(0));
        return token;
    }

    private TsWebViewActivity mainScreen(Intent intent) {
        return Robolectric.buildActivity(TsWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void tappedNotificationOpensWebUrlOnMainScreenAndConfirmsOpen() throws Exception {
        ApiServer api = new ApiServer(0, Paths.get(ApiServer.DEFAULT_DATA_FILE));
        api.start();
        // The request sender reads its base URL from this property, which the finally block clears
        // so other tests do not inherit it.
        System.setProperty(RequestSender.API_BASE_URL, api.getBaseUrl());
        try {
            PushData data = new PushData();
            data.putValue("messageId", "011000002");
            data.putValue("type", "01");
            data.putValue("alert", "Open me");
            data.putValue("WEB_URL", "https://mo.cafe-order.example/event.do");
            PushService.showNotification(host.ctx, data, 0);
            NotificationManager nm = (NotificationManager) host.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is filed under the message id read as a number ("011000002" gives
            // 11000002), and its content intent is what a tap would send.
            Intent tap = shadowOf(shadowOf(nm).getNotification(11000002).contentIntent).getSavedIntent();
            // The tap passes through the intro screen, which starts the next screen later, hence
            // the await on a started activity.
            Robolectric.buildActivity(TsIntroActivity.class, tap).setup();
            Application app = (Application) host.ctx;
            await(() -> shadowOf(app).peekNextStartedActivity() != null);

            TsWebViewActivity web = mainScreen(shadowOf(app).getNextStartedActivity());
            WebView view = web.findViewById(R.id.webview);
            assertEquals("https://mo.cafe-order.example/event.do", shadowOf(view).getLastLoadedUrl());
            await(() -> !host.requests("/mrc/open/android").isEmpty());
            PushServer.Request open = host.requests("/mrc/open/android").get(0);
            assertEquals("01", open.params.get("tableKey"));
            // The open report splits the message id: the first two digits "01" become tableKey and
            // the remaining "1000002" the messageId.
            assertEquals("1000002", open.params.get("messageId"));
        } finally {
            api.stop();
            System.clearProperty(RequestSender.API_BASE_URL);
        }
    }

    @Test
    public void pagesSetUserInfoRegistersTheDeviceAndStoresItEncrypted() throws Exception {
        // Turned on so the registration result line reaches the log checked below, and turned off
        // in finally.
        Logger.enabled = true;
        try {
            TsWebViewActivity web = mainScreen(new Intent());
            await(() -> host.read("regId.dat") != null);
            String token = host.read("regId.dat");
            // The JSON is escaped twice: once for Java and once as a JavaScript string literal
            // that the page would pass to setUserInfo.
            TsWebViewActivityTest.callNative(web.findViewById(R.id.webview), "setUserInfo", "\"{\\\"loginToken\\\":\\\"t1\\\",\\\"memberNumber\\\":\\\"M000000001\\\"}\"");
            await(() -> host.read("push_Info.dat") != null);

            PushServer.Request reg = host.requests("/device/android").get(0);
            assertEquals("M000000001", reg.params.get("memberNo"));
            assertEquals(token, reg.params.get("pushToken"));
            assertEquals(Build.VERSION.RELEASE, reg.params.get("osVer"));
            assertEquals("1.0.0", reg.params.get("applicationVer"));
            assertEquals(Build.MODEL, reg.params.get("model"));
            String saved = host.read("push_Info.dat");
            assertFalse(saved.contains("M000000001"));
            // The stored file holds "member,token,key" encrypted with the device id, so the member
            // number must not appear in the raw text.
            assertEquals("M000000001," + token + "," + KEY, new CryptoUtils(KEY).decrypt(saved));
            assertEquals(Build.VERSION.RELEASE + ",1.0.0", host.read("version_Info.dat"));
            assertTrue(ShadowLog.getLogsForTag("TsWebViewActivity").stream()
                    .anyMatch(l -> l.msg.contains("onRegPushServiceResult()  statusCode: 000")));
        } finally {
            Logger.enabled = false;
        }
    }

    @Test
    public void pagesLogoutEmptiesPushInfoSoRegisterReportsNoMember() throws Exception {
        host.write("push_Info.dat", "M1,tok," + KEY);
        TsWebViewActivity web = mainScreen(new Intent());
        TsWebViewActivityTest.callNative(web.findViewById(R.id.webview), "doLogout", "{}");
        // Logout empties the file rather than deleting it, so read gives "" and not null.
        assertEquals("", host.read("push_Info.dat"));
        push.setListener(host.recorder());
        push.register("tok");
        // With no member left, register ends with C105 before any request, and the code is already
        // recorded when register returns.
        assertEquals(Arrays.asList("onRegistered:C105"), host.events);
    }

    @Test
    public void registrationChecksReportTheirCodes() throws Exception {
        push.setListener(host.recorder());
        push.sendRegistration("M1", KEY, false);
        assertEquals(Arrays.asList("onRegistered:C901"), host.events); // no token yet
        String token = initToken();
        push.sendRegistration("", KEY, false);
        push.sendRegistration("M1", "", false);
        push.register("");
        push.register(token); // nobody registered on this device yet
        // The codes map as: empty member C105, empty key C104, empty token C901, and a token with
        // no stored registration C105 again; none of these calls reaches the server.
        assertEquals(Arrays.asList("onRegistered:C105", "onRegistered:C104", "onRegistered:C901",
                "onRegistered:C105"), host.events);
        assertTrue(host.server.requests().isEmpty());
    }

    @Test
    public void checkOnlyRegistrationSendsOnlyWhenStoredDataOrVersionChanged() throws Exception {
        String token = initToken();
        String plain = "M1," + token + "," + KEY;
        host.write("push_Info.dat", plain);
        host.write("version_Info.dat", Build.VERSION.RELEASE + ",1.0.0");
        push.sendRegistration("M1", KEY, true);
        // a plain file is rewritten encrypted and still reads back as unchanged
        assertEquals(plain, new CryptoUtils(KEY).decrypt(host.read("push_Info.dat")));
        push.sendRegistration("M1", KEY, true);
        // Both check-only calls find member, token, key and OS and app versions unchanged and
        // answer C902 without sending.
        assertEquals(Arrays.asList("onRegistered:C902", "onRegistered:C902"), host.events);

        // A different stored OS version makes the next check-only call send, and the call after it
        // sends as well because the member changes to M2, giving four events and two requests.
        host.write("version_Info.dat", "14,1.0.0");
        push.sendRegistration("M1", KEY, true);
        push.sendRegistration("M2", KEY, true);
        // Awaited because the two sending calls report only after the server answers.
        await(() -> host.events.size() == 4);
        assertEquals(2, host.requests("/device/android").size());
    }

    @Test
    public void formValuesReachTheServerAsGiven() throws Exception {
        initToken();
        push.sendRegistration("M1&a=b+c", KEY, false);
        await(() -> host.events.contains("onRegistered:000"));
        // The reserved form characters &, = and + arrive unchanged, so the request escapes them
        // instead of splitting the value into extra fields.
        assertEquals("M1&a=b+c", host.requests("/device/android").get(0).params.get("memberNo"));
    }

    @Test
    public void failedRegistrationIsRetriedAfterTheTimeout() throws Exception {
        initToken();
        // A 901 answer counts as a failed registration, which the manager retries later on the
        // main looper.
        host.server.answerNextWith("/device/android", "901");
        push.sendRegistration("M1", KEY, false);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        await(() -> main.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis()); // the retry
        // Until the looper clock moves, only the failed attempt has reached the server, and
        // push_Info.dat, written only on success, is absent.
        assertEquals(1, host.requests("/device/android").size());
        assertNull(host.read("push_Info.dat"));

        // Advancing the paused main looper by the manager's timeout runs the delayed retry, which
        // this time gets 000.
        main.idleFor(Duration.ofMillis(push.getTimeout()));
        await(() -> host.events.contains("onRegistered:000"));
        assertEquals(2, host.requests("/device/android").size());
        assertNotNull(host.read("push_Info.dat"));
    }

    @Test
    public void openGoesUpstreamForCcsAndRepliesAreRoutedByPath() throws Exception {
        initToken();
        // kind.dat holding CCS sends the open confirmation as an FCM upstream message instead of
        // an HTTP post.
        host.write("kind.dat", "CCS");
        push.handleOpen("041000005");
        await(() -> host.upstream().contains("\"pnsType\":\"open\""));
        // The upstream address is the sender id given to init plus @fcm.googleapis.com, and the
        // table key is the first two digits of 041000005.
        assertTrue(host.upstream().contains("\"to\":\"1234567890@fcm.googleapis.com\""));
        assertTrue(host.upstream().contains("\"tableKey\":\"04\""));
        assertTrue(host.requests("/mrc/open/android").isEmpty());

        host.write("kind.dat", "");
        push.handleOpen("041000006");
        // With kind.dat empty the open goes over HTTP; its reply and the reply for a path the
        // server does not handle both reach the listener as onOtherResponse with the path, the
        // unknown one with status 9999.
        new PushHttpClient(host.ctx).request("/unknown", new HashMap<String, String>());
        await(() -> host.events.size() == 2);
        assertTrue(host.events.contains("onOtherResponse:000:/mrc/open/android"));
        assertTrue(host.events.contains("onOtherResponse:9999:/unknown"));
    }
}
