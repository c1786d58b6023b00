/*
 * Tests TestWebViewActivity, which keeps its two web views in static fields, webView and
 * captureWebView. Links are fed to the web view clients as the system would feed them, and the
 * tests check which intent, if any, the screen starts: payment and card app links, store
 * fallbacks, phone and external links, and in-app commands that need a login. They also cover the
 * load-error and JavaScript dialogs, the download broadcasts and back navigation. State is shared
 * through the static web views, which each open() replaces, the dialog and toast records, and the
 * session kept by SessionManager.
 */
package com.cj.twosome.Activity.Common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cj.twosome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class TestWebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last screen opened; next() and the finishing checks read from it, so a test must open a
     * screen before using them.
     */
    private TestWebViewActivity act;

    private TestWebViewActivity open(String url) {
        Intent i = new Intent(app, TestWebViewActivity.class);
        // Without TEST_URL the screen falls back to its default entry page, as
        // loadsTestUrlOrDefault checks.
        if (url != null) i.putExtra("TEST_URL", url);
        return act = Robolectric.buildActivity(TestWebViewActivity.class, i).setup().get();
    }

    /** A main-frame GET of url as the system reports it; also used by TsWebViewActivityTest. */
    static WebResourceRequest req(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    // A link followed in the page, as the system reports it to the web view's client.
    private static boolean go(WebView v, String url) {
        // True means the client handled the link itself and the web view will not load it; false
        // lets the page load it.
        return shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, req(url));
    }

    // Action and data of the next screen started, or null.
    private String next() {
        // getNextStartedActivity removes the intent it returns, so each call reports only what was
        // started since the previous one.
        Intent i = shadowOf(act).getNextStartedActivity();
        return i == null ? null : i.getAction() + " " + i.getDataString();
    }

    private static String dialogText() {
        // Reads the message view of the screen's own dialog layout, not an AlertDialog message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }

    private static void pressDialogButton() {
        // Presses the first view in the dialog's button row, the one that finishes the screen in
        // loadErrorDialogOkStopsAndFinishes.
        Dialog d = ShadowDialog.getLatestDialog();
        ((LinearLayout) d.findViewById(R.id.buttons_container)).getChildAt(0).performClick();
    }

    /**
     * Registers activity pkg.Main with one intent filter in the shadow package manager, so
     * resolution and installed-app checks find an app for the given action, scheme and categories;
     * a null scheme leaves the filter without data.
     */
    private void addApp(String pkg, String action, String scheme, String... categories) throws Exception {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(action);
        for (String c : categories) f.addCategory(c);
        if (scheme != null) f.addDataScheme(scheme);
        pm.addIntentFilterForActivity(cn, f);
    }

    @Test
    public void loadsTestUrlOrDefault() {
        open("https://m.example/card/regist.do");
        assertEquals("https://m.example/card/regist.do", shadowOf(TestWebViewActivity.webView).getLastLoadedUrl());
        open(null);
        // Each open replaces the static webView, so this check reads the new screen's view.
        assertEquals("https://mobile.example/common/enterGate.do", shadowOf(TestWebViewActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void payLinksOpenTheirAppsOrTheStore() throws Exception {
        open(null);
        WebView w = TestWebViewActivity.webView;
        // Payment results and the vguardend scheme are handled inside the screen: the client
        // returns true and no other app starts.
        assertTrue(go(w, "twosome://payment?paytype=MobileCard&result=Y"));
        assertTrue(go(w, "twosome://payment?x=1"));
        assertTrue(go(w, "vguardend://x"));
        assertNull(next());
        go(w, "intent://cardName=SAMSUNG#Intent;scheme=mpocket.online.ansimclick;package=kr.co.samsungcard.mpocket;end");
        assertEquals("android.intent.action.VIEW mpocket.online.ansimclick://cardName=SAMSUNG", next());
        go(w, "intent://pay#Intent;scheme=kftc-bankpay;package=com.kftc.bankpay.android;end");
        assertEquals("android.intent.action.VIEW market://details?id=com.kftc.bankpay.android", next());
        go(w, "market://details?id=com.kftc.bankpay.android");
        assertEquals("android.intent.action.VIEW market://details?id=com.kftc.bankpay.android", next());
        go(w, "lguthepay://reqpay?x=1");
        assertEquals("android.intent.action.VIEW lguthepay://reqpay?x=1", next());
        shadowOf(w).setCanGoBack(true);
        // With history available, this link opens a fixed store page and also steps the web view
        // back once.
        go(w, "ahnlabv3mobileplus:x");
        assertEquals("android.intent.action.VIEW market://details?id=com.ahnlab.v3mobileplus", next());
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        // Ordinary https links stay in the web view.
        assertFalse(go(w, "https://m.example/next.do"));
        addApp("com.pay.app", Intent.ACTION_VIEW, "payapp", Intent.CATEGORY_DEFAULT);
        assertTrue(go(w, "payapp://pay?o=1"));
        assertEquals("android.intent.action.VIEW payapp://pay?o=1", next());
        // An installed ISP app is started and the screen gives way to it.
        addApp("kvp.jjy.MispAndroid320", Intent.ACTION_MAIN, null, Intent.CATEGORY_LAUNCHER);
        go(w, "intent://pay#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end");
        assertEquals("android.intent.action.VIEW ispmobile://pay", next());
        // Unlike the other apps, starting the ISP app also finishes this screen.
        assertTrue(act.isFinishing());
    }

    @Test
    public void noAppForALinkFallsBackToStoreOrToast() throws Exception {
        open(null);
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // fallbacks run; only the store app is registered.
        shadowOf(app).checkActivities(true);
        addApp("com.android.vending", Intent.ACTION_VIEW, "market", Intent.CATEGORY_DEFAULT, Intent.CATEGORY_BROWSABLE);
        go(TestWebViewActivity.webView, "smartxpay-transfer://?x=1");
        // The unresolved transfer scheme falls back to a fixed store page, which resolves through
        // the registered store.
        assertEquals("android.intent.action.VIEW market://details?id=kr.co.uplus.ecredit", next());
        assertTrue(go(TestWebViewActivity.webView, "intent://x#Intent;scheme=nope;end"));
        assertNull(next());
        go(TestWebViewActivity.captureWebView, "twosome://outlink?url=https%3A%2F%2Fm.example%2Fx");
        // No app handles https here, so the outlink ends in the no-browser toast.
        assertEquals(app.getString(R.string.msg_no_browser_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captureViewLinks() {
        open(null);
        WebView c = TestWebViewActivity.captureWebView;
        go(c, "tel:0212345678");
        // tel links open the dialer rather than placing a call.
        assertEquals("android.intent.action.DIAL tel:0212345678", next());
        // as older systems report it
        assertTrue(shadowOf(c).getWebViewClient().shouldOverrideUrlLoading(c, "tel:0212345679"));
        assertEquals("android.intent.action.DIAL tel:0212345679", next());
        // The capture view sends plain https out to another app, and an outlink sends its
        // percent-decoded url parameter the same way.
        go(c, "https://m.example/x");
        assertEquals("android.intent.action.VIEW https://m.example/x", next());
        go(c, "twosome://outlink?url=https%3A%2F%2Fm.example%2Fy");
        assertEquals("android.intent.action.VIEW https://m.example/y", next());
        go(c, "twosome://needlogin");
        assertEquals(app.getString(R.string.msg_need_login), dialogText());
        // Clearing the recorded dialogs makes the next dialogText read the dialog menuMove shows,
        // not the one left by needlogin.
        ShadowDialog.reset();
        go(c, "twosome://menuMove?menuId=1");
        assertEquals(app.getString(R.string.msg_need_login), dialogText());
        assertFalse(act.isFinishing());
        // Once a session is saved, menuMove no longer asks for a login and the screen finishes.
        SessionManager.getInstance().saveSession("token", "1");
        go(c, "twosome://menuMove?menuId=1");
        assertTrue(act.isFinishing());
    }

    @Test
    public void loadErrorDialogOkStopsAndFinishes() {
        open(null);
        WebView c = TestWebViewActivity.captureWebView;
        WebViewClient client = shadowOf(c).getWebViewClient();
        client.onReceivedHttpError(c, req("https://m.example/x"), new WebResourceResponse("text/html", "utf-8", 500, "Error", null, null));
        assertEquals("onReceivedHttpError : 500", dialogText());
        client.onReceivedError(c, req("https://m.example/x"), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "lookup"; }
        });
        // A host lookup failure shows a fixed message of its own rather than the description
        // passed in.
        assertEquals("\uc11c\ubc84 \ub610\ub294 \ud504\ub85d\uc2dc \ud638\uc2a4\ud2b8 \uc774\ub984 \uc870\ud68c \uc2e4\ud328", dialogText());
        pressDialogButton();
        // Confirming the error dialog finishes the screen.
        assertTrue(act.isFinishing());
    }

    @Test
    public void jsAlertAndConfirmUseAlertDialog() {
        open(null);
        WebView w = TestWebViewActivity.webView;
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        Boolean[] got = new Boolean[1];
        // JsResult reports confirm or cancel to this receiver, and got[0] keeps the result for the
        // assertion.
        JsResult result = new JsResult(r -> got[0] = r.getResult());
        // Returning true tells the web view that the screen shows its own dialog for the alert.
        assertTrue(chrome.onJsAlert(w, "https://m.example", "hello", result));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("hello", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler is posted, so the looper is idled before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got[0]);
        JsResult confirm = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(w, "https://m.example", "sure?", confirm));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button on the confirm dialog cancels its JsResult.
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void downloadReceiverToastsAndTellsThePage() {
        open(null);
        String[][] cases = {{"com.cj.twosome.broadcastreceiver.media.scan", "\uc800\uc7a5\uc774 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4."},
                {"com.cj.twosome.broadcastreceiver.capture.error", "\ud30c\uc77c \uc800\uc7a5\uc5d0 \ubb38\uc81c\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4."}};
        for (String[] c : cases) {
            // Evaluating an empty script resets the last evaluated JavaScript, so the check below
            // can only pass on the call this broadcast makes.
            TestWebViewActivity.webView.evaluateJavascript("", null);
            app.sendBroadcast(new Intent(c[0]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertEquals("finishImgDown()", shadowOf(TestWebViewActivity.webView).getLastEvaluatedJavascript());
        }
        ShadowToast.reset();
        app.sendBroadcast(new Intent("android.intent.action.DOWNLOAD_COMPLETE"));
        shadowOf(Looper.getMainLooper()).idle();
        // With the toast record cleared, the system download-complete broadcast shows the same
        // toast as the media-scan broadcast.
        assertEquals("\uc800\uc7a5\uc774 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFollowsReturnUrlPaymentFlagThenHistory() {
        // before the first page commits the web view has no address
        open(null);
        // Back on a view with no address finishes the screen straight away.
        ReflectionHelpers.setField(shadowOf(TestWebViewActivity.webView), "originalUrl", null);
        act.onBackPressed();
        assertTrue(act.isFinishing());
        // A return_url of CLOSE and the payment flag Fg=PE each make back finish the screen.
        for (String u : new String[]{"https://m.example/a?return_url=CLOSE", "https://m.example/p?a=1&Fg=PE"}) {
            open(u).onBackPressed();
            assertTrue(u, act.isFinishing());
        }
        // A return_url holding an address makes back load its decoded form instead of going back
        // in history.
        open("https://m.example/a?return_url=https%3A%2F%2Fm.example%2Fb").onBackPressed();
        WebView w = TestWebViewActivity.webView;
        assertEquals("https://m.example/b", shadowOf(w).getLastLoadedUrl());
        assertFalse(act.isFinishing());
        assertEquals(0, shadowOf(w).getGoBackInvocations());
        // On a page without return_url, back steps through history while there is any and finishes
        // once there is none.
        w.loadUrl("https://m.example/c");
        shadowOf(w).setCanGoBack(true);
        act.onBackPressed();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(act.isFinishing());
        shadowOf(w).setCanGoBack(false);
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }
}
