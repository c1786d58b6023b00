/*
 * Robolectric tests of PushBootReceiver with a PushHost whose stub server records requests. Each
 * test writes the stored registration files, delivers a broadcast, idles the main looper and
 * inspects requests to /device/android. A fresh host is made before each test and stopped after
 * it.
 */
package app.push;

import static testsupport.AppHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import messaging.CryptoUtils;
import stubs.PushServer;
import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PushBootReceiverTest {
    private PushHost host;

    @Before
    public void setUp() throws Exception {
        host = new PushHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    // What an earlier registration left: the member encrypted with the device key, and versions.
    private void registered(String osVersion) throws Exception {
        // push_Info.dat holds member, token and Android ID, encrypted with CryptoUtils keyed by
        // the Android ID; version_Info.dat stays plain text.
        host.write("push_Info.dat", new CryptoUtils(AppHost.ANDROID_ID).encrypt("M7,old," + AppHost.ANDROID_ID));
        host.write("version_Info.dat", osVersion + ",1.0.0");
    }

    private void broadcast(Intent intent) {
        host.ctx.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootAfterOsUpdateFetchesTokenAndReRegisters() throws Exception {
        registered("14");
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The request arrives after the broadcast returns, so the test polls for it.
        await(() -> !host.requests("/device/android").isEmpty());

        // The re-registration sends the stored member, the current OS release and a new token, the
        // same one saved to regId.dat.
        PushServer.Request reg = host.requests("/device/android").get(0);
        assertEquals("M7", reg.params.get("memberNo"));
        assertEquals(host.read("regId.dat"), reg.params.get("pushToken"));
        assertNotEquals("old", reg.params.get("pushToken"));
        assertEquals(Build.VERSION.RELEASE, reg.params.get("osVer"));
    }

    @Test
    public void reRegistersOnlyForAStoredMemberAndAChangedOsOrOwnPackageUpdate() throws Exception {
        // None of these three sends anything: no member is stored, the OS version is unchanged,
        // and the replaced package is another app.
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)); // no member stored
        registered(Build.VERSION.RELEASE);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // same OS
        new PushBootReceiver().handleIntent(host.ctx,
                new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app")), null);
        // Gives background work time to finish before the checks that nothing was sent or stored.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.server.requests().isEmpty());
        assertNull(host.read("regId.dat"));

        // With a member stored, replacing this app's own package re-registers even though the OS
        // version is unchanged.
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        await(() -> host.requests("/device/android").size() == 1);
    }
}
