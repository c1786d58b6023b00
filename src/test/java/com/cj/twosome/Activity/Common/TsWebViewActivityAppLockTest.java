/*
 * Drives the main web screen through the app lock flow under Robolectric. mainScreen optionally
 * stores a PIN in preferences and starts the screen with the same extra and flags the intro screen
 * sends. lockStarted then drains the shadow's queue of activities started for a result until it
 * reaches the lock screen. The tests depend on the shared APP_LOCK_TIMER value: a correct PIN on
 * the pad stamps it, and each resume of the main screen checks its age to decide whether the lock
 * opens again.
 */
package com.cj.twosome.Activity.Common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.util.AppUtils;
import base.StartActivityParam;
import helper.PreferenceStore;
import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TsWebViewActivityAppLockTest {

    /** The main screen as TsIntroActivity opens it, with the PIN stored, if any. */
    static ActivityController<TsWebViewActivity> mainScreen(String pin) {
        Context c = AppHost.prepare();
        // A null pin leaves the preference untouched, so the screen starts as if no PIN was ever
        // set.
        if (pin != null) new PreferenceStore(c).putString("data4PINCODE", pin);
        Intent i = new Intent(c, TsWebViewActivity.class)
                .putExtra("START_ACTIVITY_ANIMATION", StartActivityParam.AnimationType.ANIMATION_FADE)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(TsWebViewActivity.class, i).setup();
    }

    /** The lock the main screen opened since the last call, or null. */
    static IntentForResult lockStarted(Activity main) {
        IntentForResult r;
        // Each call consumes queue entries, so a later call only sees activities started after the
        // previous one; entries that are not the lock screen are dropped on the way.
        while ((r = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (TsAppLockActivity.class.getName().equals(r.intent.getComponent().getClassName())) return r;
        }
        return null;
    }

    @Test
    public void storedPinLocksOnReturnAndRightPinUnlocks() {
        ActivityController<TsWebViewActivity> main = mainScreen("1234");
        IntentForResult lock = lockStarted(main.get());
        assertEquals(2, lock.requestCode);
        assertEquals(TsAppLockActivity.PinCodeMode.PINCODE_MODE_LOCK, lock.intent.getSerializableExtra("PinCodeMode"));
        assertTrue(lock.intent.getBooleanExtra("APP_LOCK_BACKGROUND", false));

        // The main screen is paused first, as it would be under the lock, so the later resume runs
        // its return path with the pad's result in hand.
        main.pause();
        ActivityController<TsAppLockActivity> pad = Robolectric.buildActivity(TsAppLockActivity.class, lock.intent).setup();
        TsAppLockActivityTest.type(pad.get(), "1234");
        pad.pause();
        // The pad writes the timer when it closes after the right PIN; a value less than 1000 ms
        // old shows it was written during this test.
        assertTrue(System.currentTimeMillis() - AppUtils.getLong("APP_LOCK_TIMER", 0) < 1000);
        shadowOf(main.get()).receiveResult(lock.intent, shadowOf(pad.get()).getResultCode(), shadowOf(pad.get()).getResultIntent());
        main.resume();
        assertFalse(main.get().isFinishing());
        assertNull(lockStarted(main.get()));
    }

    @Test
    public void noLockWithin60sThenBackFinishesMain() {
        ActivityController<TsWebViewActivity> main = mainScreen("1234");
        lockStarted(main.get());
        // 55 000 ms old is inside the 60 s window, so the resume opens no lock; at 60 000 ms the
        // next resume opens it again.
        AppUtils.putLong("APP_LOCK_TIMER", System.currentTimeMillis() - 55000L);
        main.pause().resume();
        assertNull(lockStarted(main.get()));
        AppUtils.putLong("APP_LOCK_TIMER", System.currentTimeMillis() - 60000L);
        main.pause().resume();
        IntentForResult lock = lockStarted(main.get());

        ActivityController<TsAppLockActivity> pad = Robolectric.buildActivity(TsAppLockActivity.class, lock.intent).setup();
        pad.get().onBackPressed();
        // Backing out of the pad without a PIN leaves a result that makes the main screen finish
        // itself, so the app cannot be used past the lock.
        shadowOf(main.get()).receiveResult(lock.intent, shadowOf(pad.get()).getResultCode(), null);
        assertTrue(main.get().isFinishing());
    }
}
