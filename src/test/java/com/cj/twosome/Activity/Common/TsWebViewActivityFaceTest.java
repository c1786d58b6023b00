/*
 * Runs face registration and verification from the page's bridge through the self camera screen to
 * a local face API server. setUp points the general API base at a loopback port and the face API
 * base at a FaceApiServer on a free port, both through system properties; tearDown stops the
 * server and clears the engine init override. Each test starts the main screen, calls a bridge
 * command with PARAM as a quoted JSON string, plays the camera screen with a frame or a back
 * press, and hands its result back. reply waits for the next JavaScript the page receives and
 * unwraps the nested result JSON.
 */
package com.cj.twosome.Activity.Common;

import static com.cj.twosome.Activity.NiceFace.SelfCameraActivityTest.LIVE;
import static com.cj.twosome.Activity.NiceFace.SelfCameraActivityTest.MASKED;
import static kr.co.brivelor.niceandroidlib.Kf3ProcessTest.SKIN;
import static kr.co.brivelor.niceandroidlib.Kf3ProcessTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppHost.await;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.cj.twosome.Activity.NiceFace.SelfCameraActivity;
import com.cj.twosome.Activity.NiceFace.SelfCameraActivityTest;
import com.cj.twosome.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import api.RequestSender;
import network.HttpClient;
import stubs.FaceApiServer;
import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TsWebViewActivityFaceTest {
    private static final String PARAM = "{\"MID\":\"m1\",\"MallUserID\":\"u1\",\"UserKey\":\"k1\",\"EdiDate\":\"20261213\","
            + "\"ReqType\":\"R\",\"Moid\":\"o1\",\"SignData\":\"s\",\"CharSet\":\"EUC-KR\"}";
    private static final String MASK_TOAST = "\uc5bc\uad74\uc774 \uac00\ub824\uc838 \uc778\uc2dd\ud560 \uc218 \uc5c6\uc5b4\uc694.";
    private FaceApiServer server;
    private TsWebViewActivity main;
    /**
     * The last reply already read; reply waits for a different one, so two equal replies in a row
     * would not be told apart.
     */
    private String last;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        System.setProperty(RequestSender.API_BASE_URL, "http://127.0.0.1:9"); // closed loopback port
        // Port 0 lets the server take any free port, which getBaseUrl then reports.
        server = new FaceApiServer(0);
        server.start();
        // Set before any screen starts, so every face call the screen makes goes to this server.
        System.setProperty(HttpClient.FACE_API_BASE_URL, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Only the engine-failure test sets this property; clearing it keeps later tests on the
        // normal engine start.
        System.clearProperty("kiface3.initResult");
    }

    private void start(boolean camera) {
        // Without the grant, the bridge replies CameraPermission N and asks for the permission
        // instead of opening the camera.
        if (camera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TsWebViewActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main = Robolectric.buildActivity(TsWebViewActivity.class, intent).setup().get();
        // Idling runs the work the screen posts during start, including the engine init whose
        // failure the alert test looks for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's call of the bridge. */
    private void call(String name) throws Exception {
        // JSONObject.quote makes param a JSON string rather than an object, which is the form the
        // face commands read.
        TsWebViewActivityTest.callNative(main.findViewById(R.id.webview), name, JSONObject.quote(PARAM));
    }

    /** Plays the camera screen the main screen started (no frame: back) and hands its result back. */
    private void camera(int requestCode, Bitmap frame) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelfCameraActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        // With no frame the camera screen is only set up and then backed out of; with one,
        // SelfCameraActivityTest.shoot captures it.
        Activity cam = frame == null ? Robolectric.buildActivity(SelfCameraActivity.class, next.intent).setup().get()
                : SelfCameraActivityTest.shoot(next.intent, frame);
        if (frame == null) cam.onBackPressed();
        shadowOf(main).receiveResult(next.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
    }

    /** Waits for the next reply the page gets and returns its result. */
    private JSONObject reply() throws Exception {
        WebView web = main.findViewById(R.id.webview);
        // await polls until the WebView has evaluated something new, since the reply arrives after
        // the server answers on another thread.
        await(() -> shadowOf(web).getLastEvaluatedJavascript() != null && !shadowOf(web).getLastEvaluatedJavascript().equals(last));
        last = shadowOf(web).getLastEvaluatedJavascript();
        // The evaluated text is cb(...): substring(3, length - 1) strips "cb(" and ")", and the
        // result field holds another JSON string that is parsed again, so
        // cb({"result":"{\"ResultCode\":\"0000\"}"}) yields {"ResultCode":"0000"}.
        return new JSONObject(new JSONObject(last.substring(3, last.length() - 1)).getString("result"));
    }

    @Test
    public void registerThenVerifyThroughTheFaceApi() throws Exception {
        start(true);
        call("faceRegister");
        // Registration is requested with code 9003 and verification with 9004; camera asserts the
        // code for each step.
        camera(9003, LIVE);
        assertEquals("0000", reply().getString("ResultCode"));
        call("faceVerify");
        camera(9004, LIVE);
        assertEquals("0000", reply().getString("ResultCode"));
        call("faceVerify"); // another face: the left half dark
        camera(9004, frame(640, 480, new int[] {SKIN, 180, 70, 460, 350}, new int[] {0xff302010, 180, 70, 320, 350}));
        // Verification compares with the face stored at registration, so a different face gets
        // P101 instead of 0000.
        assertEquals("P101", reply().getString("ResultCode"));
    }

    @Test
    public void withoutCameraPermissionThePageGetsN() throws Exception {
        start(false);
        call("faceRegister");
        assertEquals("N", reply().getString("CameraPermission"));
        // The permission request shows up as the platform's request-permissions activity started
        // for a result.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void maskReopensTheCameraAndCancelGives999C() throws Exception {
        start(true);
        call("faceRegister");
        camera(9003, MASKED);
        // A masked frame is never sent; the screen shows the toast and opens the camera again with
        // the same request code, which the next camera call checks.
        assertEquals(MASK_TOAST, ShadowToast.getTextOfLatestToast());
        camera(9003, null);
        // Backing out of the reopened camera cancels registration, and the page gets 999C.
        assertEquals("999C", reply().getString("ResultCode"));
    }

    @Test
    public void maskDuringVerifyReopensTheCameraAndPostsNothing() throws Exception {
        List<Runnable> posts = new ArrayList<>();
        start(true);
        call("faceVerify");
        // The executor is replaced only after the command, so tasks posted from now on are
        // collected in posts instead of run; an empty list shows the masked frame started no
        // server request.
        ShadowPausedAsyncTask.overrideExecutor(posts::add);
        camera(9004, MASKED);
        assertEquals(MASK_TOAST, ShadowToast.getTextOfLatestToast());
        assertEquals(9004, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertTrue(posts.isEmpty());
    }

    private static Dialog kiiAlert() {
        // Scans every dialog shown so far and keeps the last whose message view has the init
        // failure text; null when none has.
        Dialog alert = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (m != null && "Kii-lib Init failed".contentEquals(m.getText())) alert = d;
        }
        return alert;
    }

    @Test
    public void engineInitFailureShowsTheClosingAlert() {
        start(true);
        assertNull(kiiAlert());
        // Each failing init code restarts the screen with the override in place, since the engine
        // result is read at start.
        for (String code : new String[] {"3", "4"}) {
            System.setProperty("kiface3.initResult", code);
            start(true);
            Dialog alert = kiiAlert();
            assertTrue(alert.isShowing());
            ((androidx.appcompat.app.AlertDialog) alert).getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
            // Clearing the kill record keeps the next code's check from passing on the earlier
            // kill.
            ShadowProcess.clearKilledProcesses();
        }
    }
}
