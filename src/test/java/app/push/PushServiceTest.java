/*
 * Tests how the app's FCM listener service handles deliveries and token changes. Each message id
 * carries a two-digit table key before the id proper, and the kind extra picks the receipt. With
 * no kind an HTTP receipt goes to /mrc/android and kind.dat gets ""; CCS-US sends an FCM upstream
 * receipt and CCS-NR sends none, both writing CCS. The message then shows as a notification under
 * its id read as a number, with a picture or big text, and may start the popup activity. A new
 * token is saved and reported, or re-registered when auto update is on.
 */
package app.push;

import static testsupport.AppHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cj.twosome.R;
import com.cj.twosome.Service.TsFirebaseListenerService;
import com.veltania.pushlib.SafeOnPopupPushActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import stubs.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private PushHost host;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        host = new PushHost();
        nm = (NotificationManager) host.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(host.ctx, "com.cj.twosome.Activity.Common.TsWebViewActivity");
        shadowOf((ActivityManager) host.ctx.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task)); // the app's task is on top
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // As FCM delivers: the messaging event intent started on the app's service.
    private ServiceController<TsFirebaseListenerService> service;

    // One running service handles the deliveries in turn, as on a device.
    private void start(Intent intent) {
        if (service == null) service = Robolectric.buildService(TsFirebaseListenerService.class).create();
        service.withIntent(intent).startCommand(0, 1);
    }

    private void deliver(String... keyValues) {
        // Each delivery gets a distinct google.message_id, so only the messageId extra repeats
        // between deliveries.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234567890")
                .putExtra("google.message_id", "0:" + System.nanoTime());
        // keyValues must come as key, value pairs; an odd count runs past the end of the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        start(intent);
    }

    private void newToken(String token) {
        start(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    private Intent popup() {
        // Removes and returns the next started activity, or null when none was started.
        return shadowOf((Application) host.ctx).getNextStartedActivity();
    }

    @Test
    public void mrcMessageIsReportedThenShownWithPictureAndPopup() throws Exception {
        String base = host.server.baseUrl();
        deliver("messageId", "011000001", "type", "01", "title", "Coupon", "alert", "A new coupon",
                "POPUP_YN", "Y", "STS_YN", "Y", "STS_URL", base + "/img/banner.png",
                "IMG_URL", base + "/img/popup.png", "WEB_URL", "https://shop.example/coupon");
        // Both are awaited because the notification and the kind.dat write land at different
        // moments after the delivery.
        await(() -> shadowOf(nm).getNotification(11000001) != null && host.read("kind.dat") != null);

        PushServer.Request mrc = host.requests("/mrc/android").get(0);
        assertEquals("01", mrc.params.get("tableKey"));
        // The receipt splits "011000001" into tableKey "01" and messageId "1000001", and passes
        // the type through.
        assertEquals("1000001", mrc.params.get("messageId"));
        assertEquals("01", mrc.params.get("type"));
        Notification n = shadowOf(nm).getNotification(11000001);
        assertEquals("Coupon", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new coupon", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(R.drawable.push_icon, n.getSmallIcon().getResId());
        // The channel id is the channel name string itself.
        assertEquals(host.ctx.getString(R.string.push_channel_name), n.getChannelId());
        Intent popup = popup();
        assertEquals(SafeOnPopupPushActivity.class.getName(), popup.getComponent().getClassName());
        PushData shown = (PushData) popup.getSerializableExtra("pushInfo");
        assertEquals("https://shop.example/coupon", shown.getValue("WEB_URL"));
        assertTrue(shown.getValue("detail").contains("\"status\":\"000\"")); // the receipt's reply
        // A message without a kind leaves kind.dat as "", where the CCS kinds write CCS.
        assertEquals("", host.read("kind.dat"));
    }

    @Test
    public void ccsMessageSendsUpstreamReceiptAndShowsBigText() throws Exception {
        deliver("messageId", "021000002", "type", "01", "title", "Hi", "alert", "Long text",
                "kind", "CCS-US", "POPUP_YN", "Y", "IMG_URL", "x");
        await(() -> host.upstream().contains("receive") && shadowOf(nm).getNotification(21000002) != null
                && "CCS".equals(host.read("kind.dat"))); // written on the service's thread after the notification

        // The CCS-US receipt goes upstream to the sender given as from, keeping the full id as
        // message_id, while its payload splits that id into tableKey 02 and messageId 1000002.
        assertTrue(host.upstream().contains("\"to\":\"1234567890@fcm.googleapis.com\",\"message_id\":\"021000002\""));
        assertTrue(host.upstream().contains("\"tableKey\":\"02\""));
        assertTrue(host.upstream().contains("\"messageId\":\"1000002\""));
        Notification n = shadowOf(nm).getNotification(21000002);
        assertEquals("Long text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // An IMG_URL that cannot be loaded, such as "x", still lets the popup start.
        assertEquals(SafeOnPopupPushActivity.class.getName(), popup().getComponent().getClassName());
        assertTrue(host.requests("/mrc/android").isEmpty());
    }

    @Test
    public void pictureThatCannotBeLoadedLeavesANotificationWithoutIt() throws Exception {
        deliver("messageId", "041000005", "type", "01", "title", "T", "alert", "No picture", "kind", "CCS-NR",
                "STS_YN", "Y", "STS_URL", host.server.baseUrl() + "/img/missing.png");
        await(() -> shadowOf(nm).getNotification(41000005) != null);
        Notification n = shadowOf(nm).getNotification(41000005);
        assertEquals("No picture", n.extras.getString(Notification.EXTRA_TEXT));
        // The failed picture load drops only the picture; the text is still shown.
        assertNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
    }

    @Test
    public void ccsNrShowsWithoutAnyReceiptAndARepeatedIdIsDropped() throws Exception {
        deliver("messageId", "031000003", "type", "01", "title", "T", "alert", "first", "kind", "CCS-NR");
        await(() -> shadowOf(nm).getNotification(31000003) != null);
        // Cancelling first means a notification found under 31000003 later could only come from
        // the repeated delivery.
        nm.cancelAll();
        deliver("messageId", "031000003", "type", "01", "title", "T", "alert", "again", "kind", "CCS-NR");
        deliver("messageId", "031000004", "type", "01", "title", "T", "alert", "next", "kind", "CCS-NR");
        // Deliveries are handled in turn, so once 31000004 shows, the repeat before it has been
        // handled and dropped.
        await(() -> shadowOf(nm).getNotification(31000004) != null);

        assertNull(shadowOf(nm).getNotification(31000003));
        // CCS-NR sends no receipt, either upstream or over HTTP.
        assertEquals("", host.upstream());
        assertTrue(host.server.requests().isEmpty());
        assertEquals("CCS", host.read("kind.dat"));
    }

    @Test
    public void newTokenIsSavedAndReportedOrReRegisteredWithAutoUpdate() throws Exception {
        PushManager.getInstance(host.ctx).setListener(host.recorder());
        newToken("tokA");
        await(() -> host.events.contains("onPushEvent:000:tokA"));
        assertEquals("tokA", host.read("regId.dat"));

        // A plain-text stored registration for member M1 is enough for auto update to re-register
        // with the new token.
        host.write("push_Info.dat", "M1,tokA,0123456789abcdef");
        PushService.setAutoTokenUpdate(true);
        try {
            newToken("tokB");
            await(() -> host.events.contains("onRegistered:000"));
        } finally {
            // The flag is static, so it is reset even when the await fails, keeping later tests on
            // the report-only path.
            PushService.setAutoTokenUpdate(false);
        }
        PushServer.Request reg = host.requests("/device/android").get(0);
        assertEquals("tokB", reg.params.get("pushToken"));
        assertEquals("M1", reg.params.get("memberNo"));
        assertEquals("tokB", host.read("regId.dat"));
    }

    @Test
    public void sameTokenIsIgnoredAndAChangedOneIsOnlyReportedWithoutAutoUpdate() throws Exception {
        PushManager.getInstance(host.ctx).setListener(host.recorder());
        host.write("regId.dat", "tokA");
        newToken("tokA");
        newToken("tokC");
        await(() -> host.events.size() > 0);
        // tokA equals the stored token and produces nothing; tokC, handled after it, gives the
        // only event and is saved without any server request.
        assertEquals("[onPushEvent:000:tokC]", host.events.toString());
        assertEquals("tokC", host.read("regId.dat"));
        assertTrue(host.server.requests().isEmpty());
    }
}
