/*
 * Robolectric tests for the push popup screen. Each test builds the activity with a PushData extra
 * whose IMG_URL points at a local PushHost server, then checks the image size, the close button
 * and the image link. The image arrives asynchronously, so tests await the activity's fields
 * before asserting. A fresh PushHost is made before every test and stopped after it, so servers
 * never carry over between tests.
 */
package com.veltania.pushlib;

import static testsupport.AppHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.push.PushData;
import app.push.PushHost;

@RunWith(RobolectricTestRunner.class)
public class SafeOnPopupPushActivityTest {
    private PushHost host;

    @Before
    public void setUp() throws Exception {
        host = new PushHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // Started as PushService / PopupRunnable start it.
    private SafeOnPopupPushActivity popup(String image) {
        PushData data = new PushData();
        // The path names an image on the host's server; missing.png is used to take the
        // failed-download path.
        data.putValue("IMG_URL", host.server.baseUrl() + "/img/" + image);
        data.putValue("WEB_URL", "https://mo.cafe-order.example/event.do");
        Intent intent = new Intent(host.ctx, SafeOnPopupPushActivity.class).putExtra("pushInfo", data);
        return Robolectric.buildActivity(SafeOnPopupPushActivity.class, intent).setup().get();
    }

    @Test
    public void popupShowsTheImageSizedToTheScreenAndTheImageOpensWebUrl() throws Exception {
        SafeOnPopupPushActivity activity = popup("popup.png");
        // imageView stays null until the image has loaded, so the test polls instead of asserting
        // straight after setup.
        await(() -> activity.imageView != null);

        RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) activity.imageView.getLayoutParams();
        // 400x600 shrunk by 10% steps toward the 320x470 px screen less 50 px: 291x437
        assertEquals(291, box.width);
        // Worked numbers for three 10% steps, dropping the fraction: the width goes 400, 360, 324,
        // 291 and the height goes 600, 540, 486, 437.
        assertEquals(437, box.height);
        assertEquals("X", activity.closeButton.getText().toString());
        // Tapping the image must open the WEB_URL with ACTION_VIEW and close the popup.
        activity.imageView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://mo.cafe-order.example/event.do", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonOrAMissingImageOrPushInfoClosesThePopup() throws Exception {
        SafeOnPopupPushActivity shown = popup("popup.png");
        await(() -> shown.closeButton != null);
        shown.closeButton.performClick();
        assertTrue(shown.isFinishing());
        // The close button finishes the popup without launching anything.
        assertNull(shadowOf(shown).getNextStartedActivity());

        SafeOnPopupPushActivity noImage = popup("missing.png");
        // A failed image download makes the popup finish on its own, and imageView is never set.
        await(noImage::isFinishing);
        assertNull(noImage.imageView);

        // Without a pushInfo extra the popup finishes during setup, so no await is needed.
        SafeOnPopupPushActivity noInfo = Robolectric.buildActivity(SafeOnPopupPushActivity.class,
                new Intent().putExtra("other", 1)).setup().get();
        assertTrue(noInfo.isFinishing());
    }
}
