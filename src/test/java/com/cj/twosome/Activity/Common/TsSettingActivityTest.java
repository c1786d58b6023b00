/*
 * Checks the settings path from the main web view: a goSettings bridge call starts the settings
 * activity, each app-lock row starts the PIN pad in its matching mode, and the back button
 * finishes settings and leaves the main web view loading its gate page.
 */
package com.cj.twosome.Activity.Common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cj.twosome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import bridge.JsInterface;

@RunWith(RobolectricTestRunner.class)
public class TsSettingActivityTest {

    @Test
    public void goSettingsRowsOpenPadAndBackReloadsMain() {
        // The main screen comes from the helper in TsWebViewActivityAppLockTest.
        TsWebViewActivity main = TsWebViewActivityAppLockTest.mainScreen(null).get();
        WebView web = main.findViewById(R.id.webview);
        ((JsInterface) shadowOf(web).getJavascriptInterface("TsJSInterface"))
                .callNative("{\"name\":\"goSettings\",\"callback\":\"cb\"}");
        // Advancing the main looper by 100 ms runs work the bridge call posted before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TsSettingActivity.class.getName(), open.getComponent().getClassName());

        // Settings is built from the exact intent the main screen started.
        TsSettingActivity settings = Robolectric.buildActivity(TsSettingActivity.class, open).setup().get();
        int[] rows = {R.id.setting_applock_set, R.id.setting_applock_change, R.id.setting_applock_remove};
        TsAppLockActivity.PinCodeMode[] modes = {TsAppLockActivity.PinCodeMode.PINCODE_MODE_SET_PASSWORD,
                TsAppLockActivity.PinCodeMode.PINCODE_MODE_CHANGE_PASSWORD, TsAppLockActivity.PinCodeMode.PINCODE_MODE_REMOVE_PASSWORD};
        // Each click queues one intent and getNextStartedActivity removes it, so each pass reads
        // the intent of its own row.
        for (int i = 0; i < 3; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent pad = shadowOf(settings).getNextStartedActivity();
            assertEquals(TsAppLockActivity.class.getName(), pad.getComponent().getClassName());
            assertEquals(modes[i], pad.getSerializableExtra("PinCodeMode"));
        }

        settings.findViewById(R.id.btn_setting_back).performClick();
        assertTrue(settings.isFinishing());
        // Going back from settings leaves the main web view's last loaded URL ending in the gate
        // path.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/common/enterGate.do"));
    }
}
