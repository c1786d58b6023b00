package com.cj.twosome.Activity.Common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import m1.RequestSender;

@RunWith(RobolectricTestRunner.class)
public class TsIntroActivityTest {

    @Test
    public void launcherIntentReachesOnResume() {
        // A closed loopback port: the version check fails without leaving the machine.
        System.setProperty(RequestSender.API_BASE_URL, "http://127.0.0.1:9");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        TsIntroActivity activity = Robolectric.buildActivity(TsIntroActivity.class, launcher).setup().get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    }
}
