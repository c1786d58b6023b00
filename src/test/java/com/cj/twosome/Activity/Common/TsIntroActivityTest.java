/*
 * Runs the launcher activity's startup chain against a local ApiServer whose replies come from a
 * properties file the tests write. A normal launch checks the app version, then asks for an urgent
 * notice, then checks a stored token when a session exists; dialogs can halt the chain, which ends
 * by starting the main web view screen or finishing. Tests write the reply data, launch, wait on
 * background replies with await, then assert on the started intent, dialogs, stored preferences,
 * widget broadcasts and the requests the server recorded.
 */
package com.cj.twosome.Activity.Common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppHost.await;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.cj.twosome.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import api.RequestSender;
import api.RequestType;
import app.push.PushData;
import app.util.AppUtils;
import base.StartActivityParam;
import session.SessionManager;
import stubs.ApiServer;
import testsupport.AppHost;

/** The launcher screen's startup chain against the API stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TsIntroActivityTest {
    /**
     * Site whose cookie the refused-token test plants and expects to be cleared.
     */
    private static final String SITE = "https://mo.cafe-order.example";
    private File data;
    private ApiServer api;
    private TsIntroActivity intro;

    @Before
    public void setUp() throws Exception {
        // Resets app preferences for each test through the AppHost helper.
        AppUtils.init(AppHost.prepare());
        // The server reads its replies from this temporary file, which stays empty until a test
        // calls data.
        data = File.createTempFile("api", ".properties");
        data("");
        // Port 0 lets the system pick a free port, which getBaseUrl reports back.
        api = new ApiServer(0, data.toPath());
        api.start();
        // Setting RequestSender's base URL property sends the app's requests to the local server;
        // tearDown clears it again.
        System.setProperty(RequestSender.API_BASE_URL, api.getBaseUrl());
    }

    @After
    public void tearDown() {
        api.stop();
        data.delete();
        System.clearProperty(RequestSender.API_BASE_URL);
    }

    /**
     * Replaces the whole reply file with one key=value per line; as the tests use them, version.
     * lines shape the version reply, notice. lines the urgent notice, and token. lines the
     * accepted token-to-member pairs.
     */
    private void data(String... lines) throws Exception {
        Files.write(data.toPath(), String.join("\n", lines).getBytes("UTF-8"));
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * The activity is kept in intro for the helpers, so each launch replaces the one the earlier
     * launch checked.
     */
    private ActivityController<TsIntroActivity> launch(Intent intent) {
        ActivityController<TsIntroActivity> c = Robolectric.buildActivity(TsIntroActivity.class, intent).setup();
        intro = c.get();
        return c;
    }

    /** The next screen the intro starts. */
    private Intent next() throws Exception {
        // The one-element array lets the lambda hold the intent; getNextStartedActivity removes
        // what it returns, so a later null check proves nothing else was started.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(intro).getNextStartedActivity()) != null);
        return next[0];
    }

    private Intent main() throws Exception {
        Intent main = next();
        assertEquals(TsWebViewActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    private static Dialog dialog() throws Exception {
        // Waits because dialogs appear only after a server reply reaches the main looper.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Buttons are picked by position in their container, e.g. on the update dialog index 1 opens
     * the store and index 0 is the other choice.
     */
    private static void click(Dialog d, int container, int index) {
        ((ViewGroup) d.findViewById(container)).getChildAt(index).performClick();
    }

    private String paths() {
        StringBuilder s = new StringBuilder();
        // Method and path are joined with no separator and requests with spaces, e.g.
        // "POST/APP_VERSION POST/INTRO_URGENT_NOTICE".
        for (ApiServer.Request r : api.getRequests()) s.append(r.method).append(r.path).append(' ');
        return s.toString().trim();
    }

    private static long widgetUpdates() {
        // Counts every APPWIDGET_UPDATE broadcast the app has sent so far in the test.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.appwidget.action.APPWIDGET_UPDATE".equals(i.getAction())).count();
    }

    private static void session(String token) {
        // A matching device id is stored alongside the session; the first test stores a different
        // one instead.
        AppUtils.putString("KEY_UUID", AppHost.ANDROID_ID);
        SessionManager.getInstance().saveSession(token, "M1");
    }

    @Test
    public void noUpdateEmptyNoticeNoSessionOpensMain() throws Exception {
        // 1.0.0 equals the app's own version, so no update is offered; with no notice lines and no
        // saved session the chain makes exactly two requests.
        data("version.OS_TYPE_CD=1", "version.VER_NO=1.0.0", "version.VER_IMP_CD=1");
        AppUtils.putString("KEY_UUID", "another-device");
        AppUtils.putString("data4PINCODE", "1234");
        AppUtils.putString("KEY_LOGIN_TOKEN", "only-a-token");
        launch(launcher());
        Intent main = main();
        assertEquals(StartActivityParam.AnimationType.ANIMATION_FADE, main.getSerializableExtra("START_ACTIVITY_ANIMATION"));
        assertEquals("POST/APP_VERSION POST/INTRO_URGENT_NOTICE", paths());
        ApiServer.Request version = api.getRequests().get(0);
        // The version request carries an empty JSON object as its body.
        assertEquals("{}", version.body);
        assertEquals("application/json;charset=UTF-8", version.headers.get("Content-type"));
        // The PIN and access token present before the launch are gone after it.
        assertNull(AppUtils.getString("data4PINCODE"));
        assertNull(SessionManager.getInstance().getAccessToken());
        assertEquals(1, widgetUpdates());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mandatoryUpdateOpensStoreAndFinishes() throws Exception {
        // The doubled backslashes leave escaped slashes in the data file; the asserts show the app
        // stores and opens the URL with plain slashes.
        data("version.OS_TYPE_CD=1", "version.VER_NO=1.0.1", "version.VER_IMP_CD=1",
                "version.APP_STOR_URL=https:\\\\/\\\\/store.example\\\\/app");
        launch(launcher());
        Dialog d = dialog();
        assertEquals(intro.getString(R.string.intro_app_version_check_major), text(d, R.id.content));
        // The store button opens the URL with ACTION_VIEW and finishes the intro, so no notice
        // request follows.
        click(d, R.id.buttons_container, 1);
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app", store.getDataString());
        assertTrue(intro.isFinishing());
        assertEquals("1.0.1", AppUtils.getString("KEY_LATEST_VERSION"));
        assertEquals("https://store.example/app", AppUtils.getString("KEY_MARKET_URL"));
        assertEquals("POST/APP_VERSION", paths());
    }

    @Test
    public void mandatoryUpdateNullStoreUrlAndNegativeButton() throws Exception {
        // The literal text null counts as no URL, so the market URL falls back to the store
        // details link for the app's own package.
        data("version.OS_TYPE_CD=1", "version.VER_NO=1.0.1", "version.VER_IMP_CD=1", "version.APP_STOR_URL=null");
        launch(launcher());
        // Index 0 finishes the intro without opening anything.
        click(dialog(), R.id.buttons_container, 0);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertEquals("market://details?id=com.cj.twosome", AppUtils.getString("KEY_MARKET_URL"));
    }

    @Test
    public void optionalUpdateDeclinedOrCancelledGoesOnToNotice() throws Exception {
        // VER_IMP_CD 2 with popup flag Y makes an optional update, which shows the minor-version
        // dialog.
        data("version.OS_TYPE_CD=1", "version.VER_NO=1.1", "version.VER_IMP_CD=2", "version.POPUP_DSLP_YN=Y");
        launch(launcher());
        Dialog d = dialog();
        assertEquals(intro.getString(R.string.intro_app_version_check_minor), text(d, R.id.content));
        // Declining continues to the urgent notice and then the main screen.
        click(d, R.id.buttons_container, 0);
        main();
        assertEquals("POST/APP_VERSION POST/INTRO_URGENT_NOTICE", paths());
        launch(launcher());
        // Cancelling the dialog also continues; four requests means two per launch, version and
        // notice.
        dialog().cancel();
        main();
        assertEquals(4, api.getRequests().size());
    }

    @Test
    public void versionsCompareByNumericSegments() throws Exception {
        // 1.0.0.0 equals the app's 1.0.0; 01.0.1 is above it; a non-number segment offers nothing
        for (String v : new String[] {"1.0.0.0", "01.0.1", "1.0.x"}) {
            data("version.OS_TYPE_CD=1", "version.VER_NO=" + v, "version.VER_IMP_CD=1");
            launch(launcher());
            // Only 01.0.1 shows a dialog; it is answered with index 0, which for VER_IMP_CD 1
            // finishes the intro, so no main screen is awaited for it.
            if (v.startsWith("0")) click(dialog(), R.id.buttons_container, 0);
            else main();
        }
    }

    @Test
    public void urgentNoticeShowsTextsAndOkFinishes() throws Exception {
        // No version lines here, so the chain goes straight on to the notice.
        data("notice.ANNO_TITL_NM=점검 안내", "notice.ANNO_CNTNT=<b>02:00</b>까지 점검합니다.");
        launch(launcher());
        Dialog d = dialog();
        assertEquals("점검 안내", text(d, R.id.noti_title));
        // The b tags in the notice body are dropped from the shown text.
        assertEquals("02:00까지 점검합니다.", text(d, R.id.noti_content));
        // A non-cancelable notice ignores back, leaving its OK button as the way out.
        assertFalse(shadowOf(d).isCancelable());
        // OK finishes the intro instead of going on to the main screen.
        click(d, R.id.btn_full_screen_dialog, 0);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void storedTokenConfirmedOpensMain() throws Exception {
        // The server accepts token T1 for member M1, matching the saved session.
        data("token.T1=M1");
        session("T1");
        launch(launcher());
        main();
        // Index 2 is the token check, sent after version and notice.
        JSONObject body = new JSONObject(api.getRequests().get(2).body);
        assertEquals("T1", body.getString("accessToken"));
        assertEquals("M1", body.getString("mbrNo"));
        assertEquals("POST/APP_VERSION POST/INTRO_URGENT_NOTICE POST/LOGIN_TOKEN_AUTH", paths());
        assertEquals("T1", SessionManager.getInstance().getAccessToken());
        // One widget update more than the launch without a session.
        assertEquals(2, widgetUpdates());
    }

    @Test
    public void refusedTokenClearsSessionThenDialogOkOpensMain() throws Exception {
        data("token.T1=M1");
        // T2 is not among the accepted tokens, so the check is refused.
        session("T2");
        CookieManager.getInstance().setCookie(SITE, "tsat=T2");
        launch(launcher());
        Dialog d = dialog();
        assertEquals("로그인이 해제되었습니다.\n다시 로그인해주세요.", text(d, R.id.content));
        // Session and site cookie are cleared while the dialog is still up, and the main screen
        // waits for OK.
        assertNull(SessionManager.getInstance().getAccessToken());
        assertNull(CookieManager.getInstance().getCookie(SITE));
        assertEquals(2, widgetUpdates());
        assertNull(shadowOf(intro).getNextStartedActivity());
        click(d, R.id.buttons_container, 0);
        main();
    }

    @Test
    public void failedRequestOpensMainOnce() throws Exception {
        // A second server answers every path with 200 and the four-byte body <p/>, so its reply is
        // not JSON.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", x -> {
            x.sendResponseHeaders(200, 4);
            x.getResponseBody().write("<p/>".getBytes());
            x.close();
        });
        html.start();
        // Opening and closing a socket on port 0 yields a port with nothing listening, so
        // connecting there is refused.
        ServerSocket free = new ServerSocket(0);
        free.close();
        try {
            // Three failures: an unknown path on the API server, a refused connection and a
            // non-JSON reply; each must still open the main screen.
            for (String base : new String[] {api.getBaseUrl() + "/missing", "http://127.0.0.1:" + free.getLocalPort(),
                    "http://127.0.0.1:" + html.getAddress().getPort()}) {
                System.setProperty(RequestSender.API_BASE_URL, base);
                launch(launcher());
                main();
                // Waiting and draining the looper lets a late second callback show up as another
                // started activity.
                Thread.sleep(300);
                shadowOf(getMainLooper()).idle();
                assertNull(base, shadowOf(intro).getNextStartedActivity());
            }
        } finally {
            // The HTML server is stopped even when an assert fails.
            html.stop(0);
        }
    }

    @Test
    public void widgetPushAndDeepLinkReachMain() throws Exception {
        // A plain intent with no launcher action still reaches the main screen carrying its widget
        // target.
        launch(new Intent().putExtra("target_from_widget", "order"));
        assertEquals("order", main().getStringExtra("target_from_widget"));
        PushData push = new PushData();
        push.putValue("msg", "hi");
        launch(launcher().putExtra("pushInfo", push));
        assertEquals("hi", ((PushData) main().getSerializableExtra("pushInfo")).getValue("msg"));
        Uri link = Uri.parse("twosome://open?menu=order");
        // A browsable deep link is handed on as the main screen's data URI.
        launch(new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(link, main().getData());
    }

    @Test
    public void newIntentWithSessionReauthenticatesAndRoutes() throws Exception {
        data("token.T1=M1");
        session("T1");
        ActivityController<TsIntroActivity> c = launch(launcher());
        main();
        // the main screen covers the intro; a widget tap brings the intro back with its intent
        c.pause().stop().newIntent(new Intent().putExtra("target_from_widget", "order")).restart().resume();
        // the main screen opens once, after the token check answers
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertEquals("order", main().getStringExtra("target_from_widget"));
        // Index 3 is the second token check, sent for the new intent.
        assertEquals("/LOGIN_TOKEN_AUTH", api.getRequests().get(3).path);
        // A later pause and resume on its own starts nothing.
        c.pause().resume();
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void handlersIgnoreRepliesOfAnotherType() throws Exception {
        data("notice.ANNO_TITL_NM=t", "notice.ANNO_CNTNT=c");
        launch(launcher());
        // Waiting for the notice dialog leaves the chain parked there with no real reply pending.
        dialog();
        // Each handler field receives a reply of a type it does not handle, sent through the real
        // RequestSender to the local server.
        String[][] cases = {{"_AppVersionCheckHandler", "INTRO_URGENT_NOTICE"},
                {"urgentNoticeHandler", "APP_VERSION"}, {"loginTokenHandler", "INTRO_URGENT_NOTICE"}};
        for (String[] k : cases) {
            RequestType t = RequestType.valueOf(k[1]);
            RequestSender.send(t, RequestSender.createRequest(t), ReflectionHelpers.getField(intro, k[0]));
        }
        boolean[] done = {false};
        // This last reply lands on a plain handler that sets done, giving the test a point to wait
        // for; the six requests are two from the launch, three mismatched ones and this one.
        RequestSender.send(RequestType.APP_VERSION, RequestSender.createRequest(RequestType.APP_VERSION),
                new Handler(getMainLooper(), m -> done[0] = true));
        await(() -> done[0]);
        assertEquals(6, api.getRequests().size());
        // No handler reacted: nothing was started and the intro is still open.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void rootedDeviceShowsToastAndFinishes() {
        // With test-keys in the build tags the launch shows the rooting message as a toast and
        // finishes.
        ShadowBuild.setTags("test-keys");
        launch(launcher());
        assertEquals(intro.getString(R.string.intro_rooting_device_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
    }
}
