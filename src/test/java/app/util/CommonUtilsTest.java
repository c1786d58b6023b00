/*
 * Tests CommonUtils helpers: SHA-256 and hex formatting, a 14-digit local timestamp, URL decoding
 * that falls back to "", the isEmpty rules for strings, lists, JSON arrays and Android windows,
 * and the network check.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    private final CommonUtils utils = CommonUtils.getInstance();

    @Test
    public void sha256HexAndTimestamp() throws Exception {
        // The expected value is the standard SHA-256 digest of "abc" in lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                CommonUtils.toHex(CommonUtils.sha256("abc")));
        // Each byte gives two lowercase digits and keeps its leading zero: 0x0a becomes 0a and
        // 0xff becomes ff.
        assertEquals("0aff", CommonUtils.toHex(new byte[] {0x0a, (byte) 0xff}));
        String stamp = CommonUtils.timestamp();
        assertTrue(stamp, stamp.matches("\\d{14}"));
        long at = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).parse(stamp).getTime();
        // Parsing the stamp with the same yyyyMMddHHmmss pattern must land within five seconds of
        // the clock.
        assertTrue(Math.abs(System.currentTimeMillis() - at) < 5000);
    }

    @Test
    public void decodeUrlGivesEmptyOnBadInput() {
        // + decodes to a space and the percent bytes as UTF-8, while a malformed escape or null
        // gives "" instead of an exception.
        assertEquals("a b 한", utils.decodeUrl("a%20b+%ED%95%9C"));
        assertEquals("", utils.decodeUrl("%zz"));
        assertEquals("", utils.decodeUrl(null));
    }

    @Test
    public void isEmptyCases() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Dialog dialog = new Dialog(activity);
        List<Object> full = new ArrayList<>();
        full.add(1);
        // A string, a filled list or JSON array, a live activity, an unshown dialog and the number
        // 0 all count as non-empty.
        for (Object o : new Object[] {"x", full, new JSONArray().put(1), activity, dialog, 0}) {
            assertFalse(String.valueOf(o), utils.isEmpty(o));
        }
        dialog.show();
        activity.finish();
        // The text "null" counts as empty, and so do the activity once it is finishing and the
        // dialog shown over it.
        for (Object o : new Object[] {null, "", "null", new ArrayList<>(), new JSONArray(), activity, dialog}) {
            assertTrue(String.valueOf(o), utils.isEmpty(o));
        }
    }

    @Test
    public void checkNetworkFollowsActiveNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertTrue(utils.checkNetwork(activity));
        // With no active network the check turns false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(utils.checkNetwork(activity));
    }
}
