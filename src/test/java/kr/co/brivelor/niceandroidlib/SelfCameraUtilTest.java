/*
 * Checks SelfCameraUtil's geometric tests on FaceInfo boxes and landmarks, each of which answers a
 * boolean. box gives every face a blank 360x640 bitmap, and the guide limits match fractions of
 * that size. marks places five landmarks in a 200x200 box at the origin.
 */
package kr.co.brivelor.niceandroidlib;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfCameraUtilTest {
    private final SelfCameraUtil util = SelfCameraUtil.Companion.getInstance();

    private static FaceInfo box(float x, float y, float w, float h) {
        FaceInfo f = new FaceInfo(x, y, w, h, null, null);
        f.bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        return f;
    }

    // eyes, nose, mouth corners as x0 y0 x1 y1 ... in a 200x200 box at 0,0
    private static FaceInfo marks(float... p) {
        FaceInfo f = box(0, 0, 200, 200);
        // The x and y values go into two parallel five-element arrays indexed the same way, in the
        // order the pairs are passed.
        f.landmark_x = new float[] {p[0], p[2], p[4], p[6], p[8]};
        f.landmark_y = new float[] {p[1], p[3], p[5], p[7], p[9]};
        return f;
    }

    /**
     * Each pair sits on a boundary. 131 passes and 130 fails on either side. A box from x 36 to
     * 324 and y 64 to 499 fits, since 36 is 10% of 360, 324 is 90% and 499 is under 78% of 640,
     * which is 499.2; starting at x 35 or reaching y 500 fails.
     */
    @Test
    public void sizeAndGuideChecks() {
        // both sides over 130; the box inside 10%..90% of the width and 10%..78% of the height
        assertArrayEquals(new boolean[] {true, false, false, true, false, false}, new boolean[] {
                util.minFaceSizeCheck(box(0, 0, 131, 131)), util.minFaceSizeCheck(box(0, 0, 130, 200)),
                util.minFaceSizeCheck(box(0, 0, 200, 130)), util.selfFaceCheck(box(36, 64, 288, 435)),
                util.selfFaceCheck(box(35, 64, 288, 435)), util.selfFaceCheck(box(36, 64, 288, 436))});
    }

    /**
     * The eyes at (60,60) and (140,60) put the eye centre at (100,60). Mouth corners at 111 and
     * 171 give a mouth centre of (141,140), 41 across and 80 down, about 27 degrees. Corners at
     * 120 and 180 give (150,140), 50 across, about 32 degrees, which is past 30.
     */
    @Test
    public void angleAndDirectionChecks() {
        // eye centre (100,60) to mouth centre: within 30 degrees of vertical passes
        assertArrayEquals(new boolean[] {true, true, false, false, false}, new boolean[] {
                util.getAngle(marks(60, 60, 140, 60, 100, 100, 70, 140, 130, 140)),
                util.getAngle(marks(60, 60, 140, 60, 140, 100, 111, 140, 171, 140)), // 27 degrees
                util.getAngle(marks(60, 60, 140, 60, 140, 100, 120, 140, 180, 140)), // 32 degrees
                util.checkDirection(marks(60, 60, 140, 60, 130, 100, 70, 140, 130, 140)), // turned
                util.checkDirection(marks(60, 60, 140, 60, 100, 80, 70, 140, 130, 140))}); // tilted
        // Of the three faces given to checkDirection, only the one with the nose at (100,100),
        // straight under the eye centre, passes; moving the nose 30 right or 20 up fails it.
        assertArrayEquals(new boolean[] {true}, new boolean[] {
                util.checkDirection(marks(60, 60, 140, 60, 100, 100, 70, 140, 130, 140))});
    }
}
