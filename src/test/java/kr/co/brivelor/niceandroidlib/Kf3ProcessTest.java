/*
 * Drives Kf3Process.putBitmap with painted frames and checks the code each call returns. Failed
 * face checks give negative codes, 4 means a liveness window is still collecting, and the code at
 * the end of a window depends on the output type. The static frame and face helpers are shared
 * with FacePrintMatchingTest. Because windows run on the wall clock, the tests sleep between
 * windows and take a few seconds.
 */
package kr.co.brivelor.niceandroidlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Kf3ProcessTest {
    /**
     * These are opaque ARGB colours for the background, the face and a contrasting patch.
     */
    public static final int GREY = 0xff808080, SKIN = 0xffe0a070, BLUE = 0xff80c0f0;

    /** A grey w x h frame with the rectangles {colour, left, top, right, bottom} painted in turn. */
    public static Bitmap frame(int w, int h, int[]... rects) {
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, GREY);
        for (int[] r : rects) {
            // Rows run from top to bottom, exclusive. Each row fills the indices from y * w + left
            // up to y * w + right, exclusive, so a rectangle painted later covers an earlier one.
            for (int y = r[2]; y < r[4]; y++) java.util.Arrays.fill(px, y * w + r[1], y * w + r[3], r[0]);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    /** A 360x640 frame with a face of the colour inside the guide. */
    public static Bitmap face(int colour) {
        // The face spans x 90 to 270 and y 150 to 390, the placement that reaches code 4 in
        // checksRunInOrder.
        return frame(360, 640, new int[] {colour, 90, 150, 270, 390});
    }

    static void pause() throws InterruptedException {
        Thread.sleep(1600); // Kf3Process's liveness window runs on the real clock
    }

    @Test
    public void checksRunInOrder() {
        Kf3Process p = new Kf3Process(SelfCameraUtil.OUT_PUT_FEATURE);
        // Every call goes to the same instance, and the frames step from no face, through a small
        // corner patch and a patch against the left edge, to split and blue-patched faces, so each
        // code shows which check stopped that frame.
        assertEquals(-3, p.putBitmap(frame(360, 640)));
        assertEquals(-1, p.putBitmap(frame(360, 640, new int[] {SKIN, 0, 0, 100, 100})));
        assertEquals(-2, p.putBitmap(frame(360, 640, new int[] {SKIN, 0, 150, 180, 390})));
        // a thin strip left and the bulk right put the nose beside the right eye: head turned
        assertEquals(-5, p.putBitmap(frame(360, 640, new int[] {SKIN, 90, 150, 108, 390}, new int[] {SKIN, 180, 150, 270, 390})));
        assertEquals(-4, p.putBitmap(frame(360, 640, new int[] {SKIN, 90, 150, 270, 390}, new int[] {BLUE, 90, 300, 270, 390})));
        // 4 is the same collecting code the liveness test gets before any window has closed.
        assertEquals(4, p.putBitmap(face(SKIN)));
    }

    @Test
    public void livenessAveragesTheScoresOfEachWindow() throws Exception {
        // the anti-spoofing stand-in scores by colour: chroma 26 gives 0.81, 28 gives 0.875, SKIN 1
        Bitmap low = face(0xffc8b4ae), mid = face(0xffc8b4ac), live = face(SKIN);
        Kf3Process p = new Kf3Process(SelfCameraUtil.OUT_PUT_FEATURE);
        assertEquals(4, p.putBitmap(low));
        assertEquals(4, p.putBitmap(low));
        pause();
        // After the pause the first frame closes the window, and the average counts that frame
        // together with the two before it, which gives -6.
        assertEquals(-6, p.putBitmap(live)); // (0.81 + 0.81 + 1) / 3 < 0.95
        assertEquals(4, p.putBitmap(mid)); // a new window, its list emptied
        assertEquals(4, p.putBitmap(live));
        pause();
        // The average is about 0.958, which clears 0.95, so the window passes and OUT_PUT_FEATURE
        // answers 2.
        assertEquals(2, p.putBitmap(live)); // (0.875 + 1 + 1) / 3 >= 0.95
    }

    @Test
    public void eachOutputTypeGivesItsCodeAndBytes() throws Exception {
        Bitmap face = face(SKIN);
        Kf3Process none = new Kf3Process(SelfCameraUtil.OUT_PUT_NONE);
        // OUT_PUT_NONE answers 3 on the first frame without waiting for a window, and its bytes
        // decode to an image 360 wide.
        assertEquals(3, none.putBitmap(face));
        assertEquals(360, BitmapFactory.decodeByteArray(none.getBytesImage(), 0, none.getBytesImage().length).getWidth());

        // All three instances collect side by side, so one pause closes every window.
        Kf3Process[] ps = {new Kf3Process(0), new Kf3Process(1), new Kf3Process(3)};
        for (Kf3Process p : ps) assertEquals(4, p.putBitmap(face));
        for (Kf3Process p : ps) assertEquals(4, p.putBitmap(face));
        pause();
        int[] codes = new int[3];
        for (int i = 0; i < 3; i++) codes[i] = ps[i].putBitmap(face);
        assertArrayEquals(new int[] {1, 1, 2}, codes);
        Bitmap whole = BitmapFactory.decodeByteArray(ps[0].getBytesImage(), 0, ps[0].getBytesImage().length);
        Bitmap crop = BitmapFactory.decodeByteArray(ps[1].getBytesImage(), 0, ps[1].getBytesImage().length);
        // Type 0 encodes the whole 360x640 frame, and type 1 encodes a smaller 294x360 region.
        assertArrayEquals(new int[] {360, 640, 294, 360}, new int[] {whole.getWidth(), whole.getHeight(), crop.getWidth(), crop.getHeight()});
        // Type 3 gives bytes rather than an image, and their length is 64 * 4 + 20 = 276.
        assertEquals(64 * 4 + 20, ps[2].getBytesImage().length);
    }
}
