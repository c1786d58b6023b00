/*
 * Robolectric tests that drive the selfie camera screen by handing synthetic camera frames
 * straight to its onPreviewFrame callback. They then check the activity's result code and extras,
 * or the guide text it shows. Frames are Bitmaps drawn by frame with coloured boxes and turned
 * into NV21 bytes by nv21. shoot replays one frame up to six times with a real-time pause, and
 * stops as soon as the screen finishes. Each test builds its own activity from intent(), so no
 * state carries between tests.
 */
package com.cj.twosome.Activity.NiceFace;

import static kr.co.brivelor.niceandroidlib.Kf3ProcessTest.BLUE;
import static kr.co.brivelor.niceandroidlib.Kf3ProcessTest.SKIN;
import static kr.co.brivelor.niceandroidlib.Kf3ProcessTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.cj.twosome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfCameraActivityTest {
    /** Camera frames (640x480) of a face: plain, masked or a grey print. */
    public static final Bitmap LIVE = frame(640, 480, new int[] {SKIN, 180, 70, 460, 350}),
            MASKED = frame(640, 480, new int[] {SKIN, 180, 70, 460, 350}, new int[] {BLUE, 180, 250, 460, 350}),
            PRINT = frame(640, 480, new int[] {0xffd0d0d0, 180, 70, 460, 350});

    /** The frame in the camera's preview format NV21: Y plane, then V,U per 2x2 block. */
    static byte[] nv21(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // Y takes one byte per pixel and chroma takes one V,U pair per 2x2 block, so the size is
        // w*h*3/2; for 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] out = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            int r = px[i] >> 16 & 255, g = px[i] >> 8 & 255, bl = px[i] & 255, x = i % w, y = i / w;
            // BT.601 luma weights. Math.round yields a long, and the byte cast keeps its low 8
            // bits, so values above 127 become negative bytes that hold the same unsigned value.
            out[i] = (byte) Math.round(.299 * r + .587 * g + .114 * bl);
            // Only the top-left pixel of each 2x2 block sets chroma, from its own colour rather
            // than an average of the block. For example, pixel (2,4) of a 640x480 frame writes V
            // at 307200 + 2*640 + 2 = 308482 and U at 308483.
            if (((x | y) & 1) == 0) {
                out[w * h + y / 2 * w + x] = (byte) Math.round(128 + .5 * r - .419 * g - .081 * bl);
                out[w * h + y / 2 * w + x + 1] = (byte) Math.round(128 - .169 * r - .331 * g + .5 * bl);
            }
        }
        return out;
    }

    /** Starts the camera screen with the intent and plays the camera: the frame until it finishes. */
    public static Activity shoot(Intent intent, Bitmap frame) throws InterruptedException {
        SelfCameraActivity a = Robolectric.buildActivity(SelfCameraActivity.class, intent).setup().get();
        byte[] data = nv21(frame);
        // Two frames go in at once, then up to four more after the pause. The loop stops early
        // once the activity is finishing, so a finished screen is never fed extra frames.
        for (int i = 0; i < 6 && !a.isFinishing(); i++) {
            if (i == 2) Thread.sleep(1600); // the liveness window runs on the real clock
            a.onPreviewFrame(data, null);
        }
        return a;
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), SelfCameraActivity.class).putExtra("outputType", 3);
    }

    @Test
    public void liveFaceReturnsItsFeature() throws Exception {
        Activity a = shoot(intent(), LIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(64 * 4 + 20, shadowOf(a).getResultIntent().getByteArrayExtra("getFeature").length);
    }

    @Test
    public void maskSpoofAndBackEndTheScreen() throws Exception {
        // A masked face still succeeds but sets Mask, while the grey print cancels with FAKE_FACE
        // set.
        Activity a = shoot(intent(), MASKED);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("Mask", false));
        a = shoot(intent(), PRINT);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("FAKE_FACE", false));
        // A fresh activity that gets no frames: the back button ends it cancelled and sets no
        // result intent.
        a = Robolectric.buildActivity(SelfCameraActivity.class, intent()).setup().get();
        a.findViewById(R.id.self_camera_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void showsGuidanceWhileInProgress() {
        SelfCameraActivity a = Robolectric.buildActivity(SelfCameraActivity.class, intent()).setup().get();
        TextView guide = a.findViewById(R.id.self_camera_guide);
        // Each row holds the expected guide string followed by the face box; a row of length one
        // stands for a frame with no box.
        int[][] cases = {{R.string.self_camera_guide_no_face}, {R.string.self_camera_guide_closer, 300, 200, 400, 300},
                {R.string.self_camera_guide_center, 0, 70, 280, 350}, {R.string.self_camera_guide_processing, 180, 70, 460, 350}};
        for (int[] c : cases) {
            // Every case feeds one frame to the same activity, so the guide text must follow each
            // frame's box while the screen keeps running.
            a.onPreviewFrame(nv21(c.length == 1 ? frame(640, 480) : frame(640, 480, new int[] {SKIN, c[1], c[2], c[3], c[4]})), null);
            assertEquals(a.getString(c[0]), guide.getText().toString());
        }
        assertTrue(!a.isFinishing());
    }
}
