/*
 * Drives TestActivity's buttons under Robolectric. Navigation buttons must each start the expected
 * screen, two buttons carry no listener and back finishes. The other buttons send a broadcast,
 * toast the last known location, capture the web view of the screen go_card_regist opens, and
 * start the SMS retriever. Results are read after idling the main looper wherever the button's
 * work is posted.
 */
package com.cj.twosome.Activity.Common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cj.twosome.Activity.NiceFace.SelfCameraActivity;
import com.cj.twosome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // Opened as the main screen's test button opens it.
    private TestActivity open() {
        return Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class)).setup().get();
    }

    private static String started(TestActivity a, int button) {
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs whatever the click posted; getNextStartedActivity then removes that start
        // from the queue, so each case sees only its own screen.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreensAndBackFinishes() {
        TestActivity a = open();
        // Both face buttons open SelfCameraActivity; what tells them apart is not checked here.
        Object[][] cases = {{R.id.go_app_lock, TsAppLockActivity.class}, {R.id.go_capture_barcode, TsCaptureBarcodeActivity.class},
                {R.id.go_read_barcode, TsReadBarcodeImageActivity.class}, {R.id.go_settings, TsSettingActivity.class},
                {R.id.go_card_regist, TestWebViewActivity.class}, {R.id.webview_face_register, SelfCameraActivity.class},
                {R.id.webview_face_verify, SelfCameraActivity.class}};
        for (Object[] c : cases) {
            assertEquals(((Class<?>) c[1]).getName(), started(a, (Integer) c[0]));
        }
        assertFalse(a.findViewById(R.id.clear_data).hasOnClickListeners());
        assertFalse(a.findViewById(R.id.push_test).hasOnClickListeners());
        a.findViewById(R.id.btn_test_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void buttonsRunTheirCalls() {
        TestActivity a = open();
        a.findViewById(R.id.broadcast).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast button sends the push-list action as the test's first broadcast.
        assertEquals("com.cj.twosome.broadcastreceiver.pushlist", shadowOf(app).getBroadcastIntents().get(0).getAction());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(37.5);
        l.setLongitude(127.0);
        l.setTime(System.currentTimeMillis());
        // The location button needs both the granted permission and a fix set on the location
        // service beforehand; its toast shows latitude, then longitude.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        a.findViewById(R.id.location).performClick();
        assertEquals("location : 37.5 / 127.0", ShadowToast.getTextOfLatestToast());

        // The capture web view is the one of the screen go_card_regist opens.
        a.findViewById(R.id.go_card_regist).performClick();
        Robolectric.buildActivity(TestWebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        a.findViewById(R.id.webview_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The capture ends in the same toast TestWebViewActivityTest expects for the capture-error
        // broadcast.
        assertEquals("\ud30c\uc77c \uc800\uc7a5\uc5d0 \ubb38\uc81c\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.", ShadowToast.getTextOfLatestToast());

        // The retriever's task ends on a background thread (without Google Play services it fails).
        ShadowToast.reset();
        a.findViewById(R.id.sms).performClick();
        // Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time so
        // a toast posted from the background thread gets shown.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the prefix is fixed, since the rest depends on how the task ends.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("sms retriever : "));
    }
}
