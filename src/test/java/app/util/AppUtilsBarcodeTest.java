/*
 * Round-trips AppUtils.createBarcode: ZXing's MultiFormatReader must read the bitmap back as the
 * same text in Code 128 at the requested size, and text the barcode cannot encode gives null.
 */
package app.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsBarcodeTest {

    @Test
    public void createBarcodeRendersCode128() throws Exception {
        Bitmap bitmap = AppUtils.createBarcode("TS0123456789", 400, 120);
        assertEquals(400, bitmap.getWidth());
        assertEquals(120, bitmap.getHeight());
        int[] pixels = new int[400 * 120];
        bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 120);
        // The ARGB pixels feed a luminance source, and HybridBinarizer turns them into the black
        // and white bits the reader needs.
        Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 120, pixels))));
        assertEquals("TS0123456789", r.getText());
        assertEquals(BarcodeFormat.CODE_128, r.getBarcodeFormat());
    }

    @Test
    public void unencodableTextGivesNoBitmap() {
        assertNull(AppUtils.createBarcode("", 400, 120));
        // Hangul lies outside the Code 128 character set, so this gives null just as empty text
        // does.
        assertNull(AppUtils.createBarcode("커피", 400, 120));
    }
}
