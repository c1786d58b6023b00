/*
 * Tests the main web screen's startup, intent routing, bridge commands and WebView client hooks
 * under Robolectric. setUp prepares the app host, starts a local PushServer on a free port and
 * points PushService at it, grants the notification permission and initialises AppUtils; tearDown
 * resets the URL and stops the server. Tests start the screen with the intro intent through start,
 * which also idles the main looper, and then drive it through the TsJSInterface bridge
 * (callNative, call), the WebViewClient (go, goRequest) or the WebChromeClient (chrome). Results
 * are read from the shadow WebView's last loaded URL and evaluated JavaScript, shown dialogs and
 * toasts, broadcasts, started activities and the requests the push server recorded.
 */
package com.cj.twosome.Activity.Common;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppHost.await;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cj.twosome.Component.WebView.TsWebView;
import com.cj.twosome.R;
import com.cj.twosome.TsWidget;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import app.push.PushData;
import app.push.PushService;
import app.push.PushManager;
import app.util.AppUtils;
import base.StartActivityParam;
import bridge.JsInterface;
import dialog.ImageDialog;
import dialog.WebViewDialog;
import helper.PreferenceStore;
import session.SessionManager;
import stubs.PushServer;
import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TsWebViewActivityTest {
    /**
     * Base address the screen loads from; cookies, deep link paths and page checks in these tests
     * are all relative to it.
     */
    private static final String SITE = "https://mo.cafe-order.example";
    private Context ctx;
    private PushServer push;
    private ActivityController<TsWebViewActivity> ctl;
    private TsWebViewActivity act;
    private TsWebView web;

    @Before
    public void setUp() throws Exception {
        ctx = AppHost.prepare();
        push = PushServer.start(0);
        // Push registrations go to the local server, where awaitPush finds them by path.
        PushService.serverUrl = push.baseUrl();
        shadowOf((Application) ctx).grantPermissions(POST_NOTIFICATIONS);
        AppUtils.init(ctx);
    }

    @After
    public void tearDown() {
        // serverUrl is static, so it is reset to keep later tests from reaching the stopped
        // server.
        PushService.serverUrl = "";
        push.stop();
    }

    // The intent TsIntroActivity.launchMainActivityWithTarget sends.
    private Intent intro() {
        return new Intent(ctx, TsWebViewActivity.class)
                .putExtra("START_ACTIVITY_ANIMATION", StartActivityParam.AnimationType.ANIMATION_FADE)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private void start(Intent intent) {
        // setup runs the screen through create, start and resume before the WebView is looked up.
        ctl = Robolectric.buildActivity(TsWebViewActivity.class, intent).setup();
        act = ctl.get();
        web = act.findViewById(R.id.webview);
        // Idling runs what the screen posted while starting, so the first load, dialogs and
        // cookies are in place for the assertions.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String loaded() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private String js() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    // As the page does: TsJSInterface.callNative(JSON.stringify({name, callback: "cb", param})).
    public static void callNative(WebView web, String name, String param) {
        ((JsInterface) shadowOf(web).getJavascriptInterface("TsJSInterface"))
                .callNative("{\"name\":\"" + name + "\",\"callback\":\"cb\",\"param\":" + param + "}");
        // Replies may be posted to the main thread, so the looper is idled before anything is
        // read.
        idle();
    }

    // The page's call and the reply its cb function gets, or null
    private JSONObject call(String name, String param) throws Exception {
        callNative(web, name, param);
        String s = js();
        // Only a reply to cb counts: no evaluation, or one for another function, gives null.
        // Stripping "cb(" and ")" leaves the reply object, so cb({"result":{"a":1}}) gives
        // {"result":{"a":1}}.
        return s == null || !s.startsWith("cb(") ? null : new JSONObject(s.substring(3, s.length() - 1));
    }

    private PushServer.Request awaitPush(String path) throws Exception {
        PushServer.Request[] found = new PushServer.Request[1];
        // Scans all recorded requests on each poll; the last one with the matching path is kept.
        await(() -> {
            for (PushServer.Request r : push.requests()) if (r.path.equals(path)) found[0] = r;
            return found[0] != null;
        });
        return found[0];
    }

    private Intent lastBroadcast() {
        java.util.List<Intent> sent = shadowOf((Application) ctx).getBroadcastIntents();
        // Returns the newest broadcast; the list must not be empty.
        return sent.get(sent.size() - 1);
    }

    private Intent started() {
        // Consumes the application's queue of started activities, returning null once it is empty.
        return shadowOf((Application) ctx).getNextStartedActivity();
    }

    private static String message(Dialog d) {
        // The app's dialogs put their text in R.id.content, not in the platform's message view.
        return ((TextView) d.findViewById(R.id.content)).getText().toString();
    }

    private static boolean click(View v, String text) {
        // Depth-first over the view tree: the first TextView whose text matches and whose
        // performClick returns true ends the search.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.performClick()) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void click(Dialog d, int text) {
        // Asserts the button was found and clicked, so a missing label fails the test here.
        assertTrue(click(d.getWindow().getDecorView(), d.getContext().getString(text)));
    }

    private boolean go(String url) {
        // true means the screen handled the URL itself; false lets the WebView load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private boolean goRequest(String url) {
        // The request overload runs checks the string overload does not, such as the location and
        // network checks below.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TestWebViewActivityTest.req(url));
    }

    private WebChromeClient chrome() {
        return shadowOf(web).getWebChromeClient();
    }

    @Test
    public void startSetsCookiesLoadsTutorialOnceShowsGuideOnceAndRegistersPush() throws Exception {
        // The session is saved before start so its token, member number and advertising id are
        // written as cookies.
        SessionManager.getInstance().saveSession("tok1", "M100");
        SessionManager.getInstance().setAdvertisingId("ad-9");
        start(intro());
        String cookies = CookieManager.getInstance().getCookie(SITE);
        for (String c : new String[]{"tsat=tok1", "tsmn=M100", "tsai=ad-9", "DIVS_CD=1",
                "DEVICE_MODEL=" + Build.MODEL, "OS_TYPE=and " + Build.VERSION.RELEASE}) {
            assertTrue(c, cookies.contains(c));
        }
        // The first start loads the tutorial; the second start below loads the gate page instead.
        assertEquals(SITE + "/tutorial.html", loaded());
        assertEquals("ad-9", shadowOf(web).getLastAdditionalHttpHeaders().get("AD_ID"));
        assertTrue(web.getSettings().getUserAgentString().endsWith(" isgpson"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // push init with the sender id fetched the token; with a member stored it registers the device
        assertEquals("M100", awaitPush("/device/android").params.get("memberNo"));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof ImageDialog && guide.isShowing());
        click(guide, R.string.popup_ok);
        // OK stores Y under KEY_PERMISSION_GUIDE, which is why the restart shows no new guide
        // dialog.
        assertEquals("Y", new PreferenceStore(ctx).getString("KEY_PERMISSION_GUIDE"));

        // location switched off: the next page start drops " isgpson"
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // onPageStarted checks the location providers on every page start and updates the user
        // agent to match.
        shadowOf(web).getWebViewClient().onPageStarted(web, SITE + "/main.do", null);
        assertFalse(web.getSettings().getUserAgentString().contains("isgpson"));

        // Full teardown and a fresh start keep the stored preferences, so first-run behaviour does
        // not repeat.
        ctl.pause().stop().destroy();
        start(intro());
        assertEquals(SITE + "/common/enterGate.do", loaded());
        assertSame(guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void widgetPushAndDeepLinkIntentsPickThePage() throws Exception {
        start(intro().putExtra("target_from_widget", "order"));
        // The widget target becomes a widgetAction query on the gate page; with no session saved,
        // no tsat cookie is set.
        assertEquals(SITE + "/common/enterGate.do?widgetAction=order", loaded());
        assertFalse(CookieManager.getInstance().getCookie(SITE).contains("tsat="));

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification lets the test see that opening a push clears shown notifications.
        nm.notify(1, new Notification.Builder(ctx, "c").setSmallIcon(R.drawable.tw_emblem).build());
        PushData data = new PushData();
        data.putValue("WEB_URL", SITE + "/ev/event.do?no=3");
        data.putValue("messageId", "AB123");
        // TsIntroActivity.launchMainActivityWithPush reaching the running main screen
        ctl.newIntent(new Intent(ctx, TsWebViewActivity.class).putExtra("pushInfo", data)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals(0, shadowOf(nm).size());
        assertEquals(SITE + "/ev/event.do?no=3", loaded());
        Map<String, String> open = awaitPush("/mrc/open/android").params;
        // The push messageId is split after its first two characters: AB123 gives tableKey AB and
        // messageId 123.
        assertEquals("AB", open.get("tableKey"));
        assertEquals("123", open.get("messageId"));

        ctl.newIntent(intro().setData(Uri.parse("twosome://open?url=%2Fmy%2Fcoupon.do%3Fid%3D7")));
        // The url parameter is decoded and appended to the site, so %2Fmy%2Fcoupon.do%3Fid%3D7
        // loads /my/coupon.do?id=7.
        assertEquals(SITE + "/my/coupon.do?id=7", loaded());
        // reopened from the recent apps list: the old intent is not routed again
        ctl.newIntent(intro().putExtra("target_from_widget", "gift").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertEquals(SITE + "/my/coupon.do?id=7", loaded());
    }

    @Test
    public void pushBrowserLinksOpenTheBrowserAndDeepLinksNeedASitePath() throws Exception {
        PushData data = new PushData();
        // A goBrowser: prefix sends the rest of the URL to an external browser while the screen
        // still loads its own first page.
        data.putValue("WEB_URL", "goBrowser:https://news.example/a");
        data.putValue("messageId", "AB1");
        start(intro().putExtra("pushInfo", data));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/a", browser.getDataString());
        assertEquals(SITE + "/tutorial.html", loaded());

        // The prefix is matched without regard to case.
        data.putValue("WEB_URL", "gobrowser:https://news.example/b");
        ctl.newIntent(intro().putExtra("pushInfo", data));
        assertEquals("https://news.example/b", started().getDataString());

        // A deep link whose url points to another host is ignored, and the loaded page stays the
        // same.
        ctl.newIntent(intro().setData(Uri.parse("twosome://open?url=https%3A%2F%2Fother.example%2F")));
        assertEquals(SITE + "/tutorial.html", loaded());
        // a path escaped twice is decoded twice
        ctl.newIntent(intro().setData(Uri.parse("twosome://open?url=%2Fsearch.do%3Fq%3Dla%2520tte")));
        // %2520 decodes once to %20 and again to a space, giving "la tte".
        assertEquals(SITE + "/search.do?q=la tte", loaded());
    }

    @Test
    public void setUserInfoSavesTheLoginAndDoLogoutClearsIt() throws Exception {
        start(intro());
        // Polls up to 500 times at 20 ms, about 10 s, for the push token, since device
        // registration only happens once there is one.
        for (int i = 0; i < 500 && PushManager.getInstance(ctx).getRegistrationId().isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        // a page of another site gets no answer and changes nothing
        web.loadUrl("https://m.example/x");
        // setUserInfo sends no cb reply from either page, so only the stored session shows whether
        // the login was accepted.
        assertNull(call("setUserInfo", "{\"loginToken\":\"t1\",\"memberNumber\":\"M1\"}"));
        assertNull(SessionManager.getInstance().getAccessToken());
        web.loadUrl(SITE + "/my/myPage.do");
        assertNull(call("setUserInfo", "{\"loginToken\":\"t2\",\"memberNumber\":\"M7\"}"));
        assertEquals("t2", SessionManager.getInstance().getAccessToken());
        assertEquals("M7", SessionManager.getInstance().getMemberNumber());
        // The device UUID is stored as the host's ANDROID_ID.
        assertEquals(AppHost.ANDROID_ID, AppUtils.getString("KEY_UUID"));
        assertEquals("M7", awaitPush("/device/android").params.get("memberNo"));
        // The first broadcast after login goes to the widget provider.
        Intent widget = shadowOf((Application) ctx).getBroadcastIntents().get(0);
        assertEquals(TsWidget.class.getName(), widget.getComponent().getClassName());

        // A PIN stored before logout must be removed by it.
        new PreferenceStore(ctx).putString("data4PINCODE", "1234");
        call("doLogout", "{}");
        assertNull(SessionManager.getInstance().getAccessToken());
        assertNull(SessionManager.getInstance().getMemberNumber());
        assertNull(new PreferenceStore(ctx).getString("data4PINCODE"));
        // Logout sends one more broadcast, making two in all.
        assertEquals(2, shadowOf((Application) ctx).getBroadcastIntents().size());
    }

    @Test
    public void locationCommandsReplyTheFixOrTheDefaultWithThePermissionFlag() throws Exception {
        start(intro());
        // Without location permission, popLocation replies a set of default coordinates with
        // LocationPermission N.
        JSONObject r = call("popLocation", "{}").getJSONObject("result");
        assertEquals(37.5663369, r.getDouble("latitude"), 1e-9);
        assertEquals(126.9971789, r.getDouble("longitude"), 1e-9);
        assertEquals("N", r.getString("LocationPermission"));

        r = call("getLocation", "{}").getJSONObject("result");
        // getLocation leaves the permission flag out and shows the location settings dialog;
        // getLocation2 adds the flag and shows the dialog too.
        assertFalse(r.has("LocationPermission"));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(ctx.getString(R.string.activity_store_location_setting_alert), message(settings));
        settings.dismiss();
        assertEquals("N", call("getLocation2", "{}").getJSONObject("result").getString("LocationPermission"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf((Application) ctx).grantPermissions(ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.1);
        fix.setLongitude(129.04);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // With the permission and a simulated GPS location, both commands reply that location and
        // Y.
        for (String name : new String[]{"popLocation", "getLocation2"}) {
            r = call(name, "{}").getJSONObject("result");
            assertEquals(35.1, r.getDouble("latitude"), 1e-9);
            assertEquals(129.04, r.getDouble("longitude"), 1e-9);
            assertEquals("Y", r.getString("LocationPermission"));
        }
    }

    @Test
    public void cameraCommandsAskAndReportThePermissionAndUnknownNamesOnlyLog() throws Exception {
        start(intro());
        // An unknown command gets no reply and starts nothing.
        assertNull(call("noSuchCommand", "{}"));
        assertNull(started());
        assertEquals("{\"CameraPermission\":\"N\"}",
                call("getCameraPermissionInfo", "{}").getString("result"));
        call("setCameraPermission", "{}");
        // setCameraPermission requests the permission through the activity rather than replying.
        assertEquals(CAMERA, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((Application) ctx).grantPermissions(CAMERA);
        assertEquals("{\"CameraPermission\":\"Y\"}",
                call("getCameraPermissionInfo", "{}").getString("result"));
    }

    @Test
    public void pagePermissionRequestsAreGrantedOnlyToTheSitesPages() throws Exception {
        start(intro());
        String[] answer = new String[1];
        // Only origins under SITE are granted; the other origin is denied.
        for (String origin : new String[]{SITE + "/", "https://m.example/"}) {
            chrome().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answer[0] = "grant"; }
                public void deny() { answer[0] = "deny"; }
            });
            // The answer may be posted to the main thread, so the looper is idled before it is
            // read.
            idle();
            assertEquals(origin, origin.startsWith(SITE) ? "grant" : "deny", answer[0]);
        }
    }

    @Test
    public void captureThatCannotBeSavedSendsTheErrorBroadcast() throws Exception {
        start(intro());
        // The Contacts provider is also registered under the media authority; its insert returns
        // null for every row.
        Robolectric.buildContentProvider(Contacts.class).create("media");
        WebView page = new WebView(act) {
            @Override
            public android.graphics.Picture capturePicture() {
                android.graphics.Picture p = new android.graphics.Picture();
                p.beginRecording(4, 4);
                p.endRecording();
                return p;
            }
        };
        AppUtils.saveWebViewCapture(page, ctx);
        assertEquals("com.cj.twosome.broadcastreceiver.capture.error", lastBroadcast().getAction());
    }

    /**
     * Every query returns the same single row with display_name and data1 columns; writes change
     * nothing and report nothing done.
     */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"display_name", "data1"});
            c.addRow(new Object[]{"Kim", "010-1234-5678"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void getContactsAsksPermissionThenRepliesThePickedContact() throws Exception {
        start(intro());
        assertNull(call("getContacts", "{}"));
        // Without the permission, getContacts replies nothing and only asks for READ_CONTACTS.
        assertEquals(READ_CONTACTS, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_PICK, started().getAction());

        shadowOf((Application) ctx).grantPermissions(READ_CONTACTS);
        call("getContacts", "{}");
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
        // The picked data URI is resolved through this provider, whose row fills the reply's name
        // and number.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/5")));
        idle();
        assertEquals("cb({\"result\":{\"name\":\"Kim\",\"number\":\"010-1234-5678\"}})", js());
    }

    @Test
    public void goCaptureSavesThePageAndTellsThePageFinishImgDown() throws Exception {
        start(intro());
        call("goCapture", "{\"url\":\"" + SITE + "/gift/card.do\"}");
        // The capture is posted with a delay, so nothing has reached the page right after the
        // call.
        assertNull(js());
        // 200 ms of looper time lets the delayed capture run; the idle after it delivers the
        // broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idle();
        // No web content is drawn here, so the capture is empty and its error broadcast comes back.
        assertEquals("finishImgDown()", js());
        // The same failure also shows a toast.
        assertEquals("\ud30c\uc77c \uc800\uc7a5\uc5d0 \ubb38\uc81c\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appSchemesStartTheirApps() throws Exception {
        start(intro());
        // Each row holds the URL, the action expected and the data expected; intent: URLs are
        // rebuilt from their scheme, and one app scheme opens its store page instead.
        String[][] cases = {
                {"gobrowser:https://b.example/1", Intent.ACTION_VIEW, "https://b.example/1"},
                {"goBrowser:https://b.example/2", Intent.ACTION_VIEW, "https://b.example/2"},
                {"intent://cardName=SAMSUNG#Intent;scheme=samsungpay;end", Intent.ACTION_VIEW, "samsungpay://cardName=SAMSUNG"},
                {"market://details?id=com.pay.app", Intent.ACTION_VIEW, "market://details?id=com.pay.app"},
                {"lguthepay://reqpay?x=1", Intent.ACTION_VIEW, "lguthepay://reqpay?x=1"},
                {"smartxpay-transfer://?x=1", Intent.ACTION_VIEW, "smartxpay-transfer://?x=1"},
                {"ahnlabv3mobileplus:run", Intent.ACTION_VIEW, "market://details?id=com.ahnlab.v3mobileplus"},
                {"sms:01012345678", Intent.ACTION_SENDTO, "sms:01012345678"},
                {"tel:0212345678", Intent.ACTION_DIAL, "tel:0212345678"},
                {"mailto:help@b.example", Intent.ACTION_SENDTO, "mailto:help@b.example"},
                {"twosome://outlink?url=https%3A%2F%2Fb.example%2F3", Intent.ACTION_VIEW, "https://b.example/3"}};
        for (String[] c : cases) {
            assertTrue(c[0], go(c[0]));
            Intent i = started();
            assertEquals(c[0], c[1], i.getAction());
            assertEquals(c[0], c[2], i.getDataString());
        }
        // vguardend is handled without starting anything, and a site URL returns false so the
        // WebView loads it.
        assertTrue(go("vguardend://done"));
        assertFalse(go(SITE + "/main.do"));
        assertNull(started());

        // menuMove does nothing more without a session; once a session exists, it finishes the
        // screen.
        assertTrue(go("twosome://menuMove?menuId=1"));
        assertFalse(act.isFinishing());
        SessionManager.getInstance().saveSession("t", "M1");
        assertTrue(go("twosome://menuMove?menuId=1"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void intentUrlsLaunchThePackageOrFallBackToTheBrowserUrlOrTheStore() throws Exception {
        start(intro());
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("payapp://pay?o=1"));
        app.addCategory(Intent.CATEGORY_BROWSABLE);
        app.setPackage("com.pay.app");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.pay.app";
        info.activityInfo.name = "Pay";
        // A resolvable target means the intent: URL launches that package directly.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(app, info);
        assertTrue(go("intent://pay?o=1#Intent;scheme=payapp;package=com.pay.app;end"));
        assertEquals("com.pay.app", started().getPackage());

        // checkActivities makes starting an unresolvable intent throw, so the fallback paths below
        // are taken.
        shadowOf((Application) ctx).checkActivities(true);
        android.content.IntentFilter store = new android.content.IntentFilter(Intent.ACTION_VIEW);
        store.addCategory(Intent.CATEGORY_BROWSABLE);
        store.addCategory(Intent.CATEGORY_DEFAULT);
        store.addDataScheme("market");
        android.content.ComponentName storeApp = new android.content.ComponentName("com.store", "Store");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(storeApp);
        // A store app is registered for the market scheme so the store fallback has an activity to
        // start.
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(storeApp, store);
        assertTrue(go("intent://scan#Intent;scheme=other;package=com.other;"
                + "S.browser_fallback_url=https%3A%2F%2Fm.example%2Fget;end"));
        // An https browser_fallback_url is loaded in the WebView itself.
        assertEquals("https://m.example/get", loaded());
        // a fallback that is not a web address is not loaded; the store opens instead
        assertTrue(go("intent://scan#Intent;scheme=other;package=com.other;S.browser_fallback_url=javascript%3Ax();end"));
        assertEquals("https://m.example/get", loaded());
        assertEquals("market://details?id=com.other", started().getDataString());
        assertTrue(go("intent://scan#Intent;scheme=other;package=com.other;end"));
        assertEquals("market://details?id=com.other", started().getDataString());
    }

    @Test
    public void paymentResultIsBroadcastByPayType() throws Exception {
        start(intro());
        // Each paytype maps to a broadcast action; the paytype extra drops the Mobile prefix, so
        // MobileGiftMe is sent as GiftMe.
        String[][] cases = {{"MobileGiftMe", "GiftCardPaymentResult"}, {"GiftSend", "GiftCardPaymentResult"},
                {"Coop", "GiftShopPaymentResult"}, {"MobileBalance", "ChargePaymentResult"},
                {"Day", "ChargePaymentResult"}, {"Default", "ChargePaymentResult"}};
        for (String[] c : cases) {
            for (String result : new String[]{"Y", "N"}) {
                assertTrue(go("twosome://payment?paytype=" + c[0] + "&result=" + result));
                Intent b = lastBroadcast();
                assertEquals(c[0], c[1], b.getAction());
                // Both Y and N results are broadcast, with the result passed through unchanged.
                assertEquals(c[0].replace("Mobile", ""), b.getStringExtra("paytype"));
                assertEquals(result, b.getStringExtra("result"));
            }
        }
        // without paytype the result still goes out as a charge
        assertTrue(go("twosome://payment?result=Y"));
        assertEquals("ChargePaymentResult", lastBroadcast().getAction());
    }

    @Test
    public void locationPagesNeedThePermissionAndNoNetworkShowsTheErrorDialog() throws Exception {
        start(intro());
        // Each of these pages is stopped without the location permission, and the location
        // settings dialog shows instead.
        for (String path : new String[]{"/mn/twosomeOrderMain.do", "/so/storeList.do", "/ts/tsMenuDetail.do?m=1"}) {
            ShadowDialog.reset();
            assertTrue(path, goRequest(SITE + path));
            assertEquals(ctx.getString(R.string.activity_store_location_setting_alert),
                    message(ShadowDialog.getLatestDialog()));
        }
        ShadowDialog.reset();
        // Other pages load normally and show no dialog; with the permission granted, the store
        // list does too.
        assertFalse(goRequest(SITE + "/my/myPage.do"));
        shadowOf((Application) ctx).grantPermissions(ACCESS_FINE_LOCATION);
        assertFalse(goRequest(SITE + "/so/storeList.do"));
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both overloads return true, yet only one error dialog is shown
        // across the two calls.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(go(SITE + "/my/myPage.do"));
        assertTrue(goRequest(SITE + "/my/myPage.do"));
        assertEquals(ctx.getString(R.string.base_network_error_msg), message(ShadowDialog.getLatestDialog()));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void downloadsGoToDownloadManagerOrTheDownloadsFolder() throws Exception {
        start(intro());
        shadowOf(web).getDownloadListener().onDownloadStart(SITE + "/file/menu.pdf", "UA",
                "attachment; fileName=\"menu.pdf\";", "application/pdf", 10);
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest req = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals(SITE + "/file/menu.pdf", req.getUri().toString());
        assertEquals("menu.pdf", req.getTitle().toString());
        assertTrue(req.getDestination().toString().endsWith("/Download/menu.pdf"));

        // A data: URL is decoded from base64 and written under Download with the extension taken
        // from its type; the file holds the three bytes the URL carries.
        shadowOf(web).getDownloadListener().onDownloadStart("data:image/png;base64,AAEC", "UA", null, "image/png", 3);
        String saved = org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved.endsWith(".png") && saved.contains("/Download/"));
        assertArrayEquals(new byte[]{0, 1, 2}, java.nio.file.Files.readAllBytes(new File(saved).toPath()));
    }

    private WebChromeClient.FileChooserParams chooser(boolean capture) {
        // Opens one image file; the capture flag picks the camera path over the gallery chooser.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void fileChooserReturnsTheGalleryPickOrTheCameraPhoto() throws Exception {
        start(intro());
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "Cam";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = v -> got[0] = v;

        // The gallery path starts a chooser with request code 2001, and the picked URI goes
        // straight to the callback.
        assertTrue(chrome().onShowFileChooser(web, callback, chooser(false)));
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(2001, req.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, req.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/9");
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        chrome().onShowFileChooser(web, callback, chooser(true));
        req = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
        // The camera writes to a content URI, yet the callback receives a file URI for a file that
        // exists.
        assertEquals("content", ((Uri) req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertEquals("file", got[0][0].getScheme());
        assertTrue(new File(got[0][0].getPath()).exists());
    }

    @Test
    public void popupWindowOpensInADialogThatBackCloses() throws Exception {
        start(intro());
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        // The transport carries the new WebView back to the WebView that asked for the window.
        msg.obj = web.new WebViewTransport();
        assertTrue(chrome().onCreateWindow(web, false, true, msg));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof WebViewDialog && popup.isShowing());
        WebView pop = ((WebView.WebViewTransport) msg.obj).getWebView();
        assertSame(((WebViewDialog) popup).getWebView(), pop);
        // The popup shares the same bridge object, so pages in it can call the same commands.
        assertSame(shadowOf(web).getJavascriptInterface("TsJSInterface"),
                shadowOf(pop).getJavascriptInterface("TsJSInterface"));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
    }

    @Test
    public void jsAlertConfirmAndVideoUseTheAppsDialogsAndFullscreen() throws Exception {
        start(intro());
        Boolean[] answer = new Boolean[1];
        // The listener records whether the dialog confirmed or cancelled.
        JsResult result = new JsResult(r -> answer[0] = r.getResult());
        assertTrue(chrome().onJsAlert(web, SITE, "Saved", result));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Saved", message(d));
        click(d, R.string.ok);
        assertTrue(answer[0]);

        assertTrue(chrome().onJsConfirm(web, SITE, "Delete?", result = new JsResult(null)));
        d = ShadowDialog.getLatestDialog();
        assertEquals("Delete?", message(d));
        click(d, R.string.cancel);
        assertTrue(shadowOf(result).wasCancelled());

        View video = new View(act);
        boolean[] hidden = {false};
        // The custom view is attached and fullscreen set; hiding it calls its callback and clears
        // the flag.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertNotNull(video.getParent());
        assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        chrome().onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(0, act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void backAsksToExitOnASecondPressOnMainAndGoesBackElsewhereButNotOnCompletionPages() throws Exception {
        start(intro());
        web.loadUrl(SITE + "/main.do");
        ShadowDialog.reset();
        // The first back press on the main page shows a toast and no dialog.
        act.onBackPressed();
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // 2.1 s later the press counts as a new first press, and only the next one opens the exit
        // dialog.
        Thread.sleep(2100);
        act.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        act.onBackPressed();
        assertEquals(ctx.getString(R.string.activity_main_finish), message(ShadowDialog.getLatestDialog()));

        // canGoBack is true, so on the completion pages it is only the page check that keeps
        // goBack from running.
        shadowOf(web).setCanGoBack(true);
        for (String page : new String[]{"/od/twosomeOrderComplete.do", "/ts/tsTwosomeOrderComplete.do",
                "/od/giftCardComplete.do", "/od/giftCardGsResult.do", "/my/myCardMoveComplete.do"}) {
            web.loadUrl(SITE + page + "?no=1");
            act.onBackPressed();
        }
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        web.loadUrl(SITE + "/my/myPage.do");
        act.onBackPressed();
        // Any other page goes back in the WebView history once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
