/*
 * Checks the page's readBarcode bridge command from end to end with both readers it can start.
 * readBarcode starts the main screen without a PIN, drains the first activity it started for a
 * result, calls the TsJSInterface bridge and returns the next request. The param's image flag
 * picks the camera reader or the image reader. deliver moves the main looper on before passing a
 * result back, and the page's reply is read as the last JavaScript the WebView evaluated. image
 * renders a CODE_128 barcode, or a blank matrix, to PNG and registers it with the shadow content
 * resolver so the image reader can open it.
 */
package com.cj.twosome.Activity.Common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.cj.twosome.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import bridge.JsInterface;

@RunWith(RobolectricTestRunner.class)
public class TsWebViewActivityBarcodeTest {

    /**
     * Set by each readBarcode call and read by deliver and the assertions, so readBarcode must run
     * first in every test.
     */
    TsWebViewActivity main;
    WebView web;

    /** The page asks for a barcode; returns what the main screen started for it. */
    IntentForResult readBarcode(String param) {
        main = TsWebViewActivityAppLockTest.mainScreen(null).get();
        web = main.findViewById(R.id.webview);
        // Whatever the screen started for a result during launch is dropped here, so the return
        // value is only the request the barcode command made.
        shadowOf(main).getNextStartedActivityForResult();
        ((JsInterface) shadowOf(web).getJavascriptInterface("TsJSInterface"))
                .callNative("{\"name\":\"readBarcode\",\"callback\":\"onBarcode\",\"param\":" + param + "}");
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** A result comes back to the main screen. Robolectric's clock starts near 0 and results within
     *  1 s of the last are dropped; the time passes as it does before a person finishes a scan. */
    void deliver(IntentForResult request, int code, Intent data) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(main).receiveResult(request.intent, code, data);
    }

    @Test
    public void cameraScanRepliesToPage() {
        IntentForResult scan = readBarcode("{\"image\":\"N\"}");
        assertEquals(TsCaptureBarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The camera request asks for camera 0, lists CODE_128 among its formats and turns the
        // beep off.
        assertEquals(0, scan.intent.getIntExtra("SCAN_CAMERA_ID", -1));
        assertTrue(scan.intent.getStringExtra("SCAN_FORMATS").contains("CODE_128"));
        assertFalse(scan.intent.getBooleanExtra("BEEP_ENABLED", true));

        // The capture screen opens the camera during setup, so the permission and camera 0's info
        // must be in place before it is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        ActivityController<TsCaptureBarcodeActivity> capture =
                Robolectric.buildActivity(TsCaptureBarcodeActivity.class, scan.intent).setup();
        // CaptureManager took the scan intent: its orientation lock is applied
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, capture.get().getRequestedOrientation());
        // Running the capture screen through save and destroy checks that closing it after the
        // orientation lock does not throw.
        capture.pause().saveInstanceState(new android.os.Bundle()).stop().destroy();
        // the camera's part: the result CaptureManager returns for a decoded frame
        Intent result = CaptureManager.resultIntent(new BarcodeResult(
                new Result("TS0123456789", null, null, BarcodeFormat.CODE_128), null), null);
        deliver(scan, Activity.RESULT_OK, result);
        // The callback name from the request wraps the JSON reply, with the decoded text under
        // result.
        assertEquals("onBarcode({\"result\":\"TS0123456789\"})", shadowOf(web).getLastEvaluatedJavascript());
    }

    static Uri image(String code) throws Exception {
        BufferedImage img = new BufferedImage(400, 160, BufferedImage.TYPE_INT_RGB);
        // A null code gives a 400x160 matrix with no bits set, which becomes an all-white image
        // with no bars to decode.
        BitMatrix m = code == null ? new BitMatrix(400, 160)
                : new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 160);
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 160; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // The code is part of the URI, so each image has its own address; a null code gives one
        // ending in "null".
        Uri uri = Uri.parse("content://media/picked/" + code);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Opens the image reader as the main screen asked and picks the image; returns the reader. */
    Activity pick(IntentForResult read, Uri picked) {
        Activity reader = Robolectric.buildActivity(TsReadBarcodeImageActivity.class, read.intent).setup().get();
        // The reader asks for content with GET_CONTENT as soon as it starts; the test answers in
        // the picker's place.
        IntentForResult get = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, get.intent.getAction());
        // A null pick plays a cancelled picker with no data; otherwise the image URI comes back as
        // the result data.
        shadowOf(reader).receiveResult(get.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        // The reader finishes in every case, so its result code and data are final by the time
        // they are handed to the main screen.
        assertTrue(reader.isFinishing());
        deliver(read, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        return reader;
    }

    @Test
    public void imageScanRepliesToPage() throws Exception {
        IntentForResult read = readBarcode("{\"image\":\"Y\",\"type\":\"B\"}");
        assertEquals(TsReadBarcodeImageActivity.class.getName(), read.intent.getComponent().getClassName());
        // Type "B" in the page's param arrives as BARCODE_TYPE 3 in the reader's intent.
        assertEquals(3, read.intent.getIntExtra("BARCODE_TYPE", 0));
        Activity reader = pick(read, image("GIFT-0042"));
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("onBarcode({\"result\":\"GIFT-0042\"})", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void imageWithoutCodeOrNoImagePickedSendsNothing() throws Exception {
        IntentForResult read = readBarcode("{\"image\":\"Y\",\"type\":\"C\"}");
        String before = shadowOf(web).getLastEvaluatedJavascript();
        // A blank image and a cancelled pick both end in RESULT_CANCELED; the same request is
        // delivered twice, once for each.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(read, image(null))).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(read, null)).getResultCode());
        // Neither cancelled result reaches the page, so the last evaluated JavaScript is still
        // what it was before the reads.
        assertEquals(before, shadowOf(web).getLastEvaluatedJavascript());
    }
}
