/*
 * Drives the PIN pad activity through its modes under Robolectric by tapping its number keys and
 * reading its prompt, dots, stored PIN and activity result. pad seeds the stored PIN and starts
 * the activity in a given mode, type presses keys and then advances the main looper, and text
 * reads the prompt line. Preferences persist within one test, so a later pad call with a null PIN
 * still sees whatever an earlier step stored or removed.
 */
package com.cj.twosome.Activity.Common;

import static com.cj.twosome.Activity.Common.TsAppLockActivity.PinCodeMode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.twosome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.push.PushData;
import app.util.AppUtils;
import dialog.BaseDialog;
import dialog.SingleButtonDialog;
import helper.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class TsAppLockActivityTest {

    /**
     * Preference key under which the pad keeps the PIN; tests read it back to see whether a PIN
     * was saved, changed or removed.
     */
    static final String PIN = "data4PINCODE";

    /**
     * A new PreferenceStore on each call reads the same application preferences the pad writes, as
     * the asserts on saved PINs rely on.
     */
    static PreferenceStore prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication());
    }

    /**
     * The PIN is written before the activity is built so the pad sees it when created; a null
     * storedPin leaves the current value in place rather than clearing it. setup() takes the
     * activity through create, start and resume, so its prompt is ready to read.
     */
    static ActivityController<TsAppLockActivity> pad(Intent extras, TsAppLockActivity.PinCodeMode mode, String storedPin) {
        if (storedPin != null) prefs().putString(PIN, storedPin);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TsAppLockActivity.class).putExtra("PinCodeMode", mode);
        // Extras are merged after the mode, so callers can add widget, push or lock flags to the
        // same intent.
        if (extras != null) i.putExtras(extras);
        return Robolectric.buildActivity(TsAppLockActivity.class, i).setup();
    }

    /** Taps the keys ('d' = delete) and lets the 200 ms steps run. */
    static void type(Activity a, String keys) {
        for (char k : keys.toCharArray()) {
            // Key views are looked up by resource name: 'd' maps to the delete key and every other
            // char to btn_num_ followed by that char.
            String id = k == 'd' ? "btn_num_delete" : "btn_num_" + k;
            a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).performClick();
        }
        // All keys are pressed before the clock moves, so steps posted with a delay run only after
        // the whole string; in "129d34" the delete drops the 9, leaving 1234 before the pad acts
        // on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.textview_phrase_password2)).getText().toString();
    }

    @Test
    public void setPinEnteredTwice() {
        TsAppLockActivity a = pad(null, PINCODE_MODE_SET_PASSWORD, null).get();
        // No PIN is stored yet, so the first prompt must not be the one for a new PIN.
        assertFalse(text(a).startsWith("새로운"));
        // The first full entry moves to the re-input prompt without saving anything yet.
        type(a, "129d34");
        assertEquals(a.getString(R.string.activity_pincode_desc_new_reinput_password), text(a));
        // The second entry 1235 differs from 1234, so the pad shows the mismatch message and stays
        // open.
        type(a, "1235");
        assertEquals(a.getString(R.string.activity_pincode_mismatch_retry), text(a));
        assertFalse(a.isFinishing());
        // A matching second entry saves the PIN and closes the pad.
        type(a, "1234");
        assertEquals("1234", prefs().getString(PIN));
        assertTrue(a.isFinishing());
        // With a PIN stored, the prompt asks for a new one.
        assertTrue(text(pad(null, PINCODE_MODE_SET_PASSWORD, null).get()).startsWith("새로운 "));
    }

    @Test
    public void changePinAsksOldThenNewTwice() {
        TsAppLockActivity a = pad(null, PINCODE_MODE_CHANGE_PASSWORD, "1234").get();
        // The old PIN is checked first; 0000 against the stored 1234 gets the mismatch message.
        type(a, "0000");
        assertEquals(a.getString(R.string.activity_pincode_mismatch_retry), text(a));
        type(a, "1234");
        assertTrue(text(a).startsWith("새로운 "));
        // The new PIN must be entered twice before it replaces the old one.
        type(a, "5678");
        type(a, "5678");
        assertEquals("5678", prefs().getString(PIN));
        assertTrue(a.isFinishing());
    }

    @Test
    public void changeWithoutPinSetsFirstPin() {
        TsAppLockActivity a = pad(null, PINCODE_MODE_CHANGE_PASSWORD, null).get();
        // With nothing stored there is no old PIN to check, so change mode starts straight at the
        // new-PIN prompt.
        assertEquals(a.getString(R.string.activity_pincode_desc_new_input_password), text(a));
        type(a, "4321");
        type(a, "4321");
        assertEquals("4321", prefs().getString(PIN));
    }

    @Test
    public void removePin() {
        TsAppLockActivity a = pad(null, PINCODE_MODE_REMOVE_PASSWORD, "1234").get();
        // A wrong PIN leaves the stored one untouched.
        type(a, "1111");
        assertEquals("1234", prefs().getString(PIN));
        type(a, "1234");
        assertNull(prefs().getString(PIN));
        assertTrue(a.isFinishing());

        // No PIN: a notice whose OK closes the pad.
        TsAppLockActivity b = pad(null, PINCODE_MODE_REMOVE_PASSWORD, null).get();
        assertFalse(b.isFinishing());
        // The notice's only button is the first child of its button container.
        android.view.ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.buttons_container);
        buttons.getChildAt(0).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void dialogButtonTakesItsOwnTextColor() {
        // The pad serves only as the dialog's context here.
        TsAppLockActivity a = pad(null, PINCODE_MODE_LOCK, "1234").get();
        for (int type : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // The anonymous subclass sets textColor in its initializer; the loop checks that both
            // positive and negative button types keep that color.
            new SingleButtonDialog(a, new BaseDialog.ButtonInfo(type, "OK") {{ textColor = Color.BLUE; }}, null, "m", null, null).show();
            android.view.ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.buttons_container);
            assertEquals(Color.BLUE, ((TextView) buttons.getChildAt(0)).getCurrentTextColor());
        }
    }

    @Test
    public void unlockForwardsWidgetTargetOrPushData() {
        // A widget target passed to the lock comes back in the result intent once the right PIN is
        // typed.
        TsAppLockActivity a = pad(new Intent().putExtra("target_from_widget", "order"), PINCODE_MODE_LOCK, "1234").get();
        type(a, "1234");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("order", shadowOf(a).getResultIntent().getStringExtra("target_from_widget"));

        PushData push = new PushData();
        // No PIN is passed here, but 1234 is still stored from the first pad, so typing it unlocks
        // b as well.
        TsAppLockActivity b = pad(new Intent().putExtra("pushInfo", push), PINCODE_MODE_LOCK, null).get();
        type(b, "1234");
        assertNotNull(shadowOf(b).getResultIntent().getSerializableExtra("pushInfo"));
    }

    @Test
    public void dotsFollowDigitCount() {
        TsAppLockActivity a = pad(null, PINCODE_MODE_LOCK, "1234").get();
        int[] dots = {R.id.img_password_num1, R.id.img_password_num2, R.id.img_password_num3, R.id.img_password_num4};
        // Two digits light the first two dots; the other two stay off.
        type(a, "12");
        for (int i = 0; i < 4; i++) {
            ImageView dot = a.findViewById(dots[i]);
            assertEquals(i < 2 ? R.drawable.img_dot_on : R.drawable.img_dot_off,
                    shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
        // a wrong PIN clears them
        type(a, "00");
        // Typing 00 completes 1200, which does not match 1234, and the pad turns every dot back
        // off.
        assertEquals(R.drawable.img_dot_off, shadowOf(((ImageView) a.findViewById(dots[0])).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lockResultCodes() {
        // back from a background lock: 20; the timer is left a minute back so the lock comes again
        ActivityController<TsAppLockActivity> c = pad(new Intent().putExtra("APP_LOCK_BACKGROUND", true), PINCODE_MODE_LOCK, "1234");
        c.get().onBackPressed();
        // The result code is read after pause, once the back press has been handled.
        c.pause();
        assertEquals(20, shadowOf(c.get()).getResultCode());
        assertTrue(System.currentTimeMillis() - AppUtils.getLong("APP_LOCK_TIMER", 0) >= 60000L);

        // cancel of a lock not from background: 5
        TsAppLockActivity b = pad(new Intent().putExtra("CANCEL_VISIBLE", true), PINCODE_MODE_LOCK, null).get();
        // b runs with CANCEL_VISIBLE set and still has 1234 stored from the first pad.
        b.findViewById(R.id.textview_cancel_newpassword).performClick();
        assertEquals(5, shadowOf(b).getResultCode());

        // cancel while setting a PIN keeps RESULT_OK and stores nothing new
        TsAppLockActivity s = pad(null, PINCODE_MODE_SET_PASSWORD, null).get();
        s.findViewById(R.id.textview_cancel_newpassword).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
    }
}
