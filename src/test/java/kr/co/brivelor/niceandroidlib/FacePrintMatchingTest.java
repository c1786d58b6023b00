/*
 * Checks FacePrintMatching end to end through the FacePrint engine. matching compares two frames,
 * and matchingFeature compares the byte features the engine extracts from each frame's first face.
 * The frames come from Kf3ProcessTest.frame, so each score depends only on the painted rectangles.
 */
package kr.co.brivelor.niceandroidlib;

import static kr.co.brivelor.niceandroidlib.Kf3ProcessTest.SKIN;
import static kr.co.brivelor.niceandroidlib.Kf3ProcessTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacePrintMatchingTest {
    @Test
    public void matchesFacesAndFeaturesThroughTheEngine() {
        FacePrintMatching matching = FacePrintMatching.Companion.getInstance();
        Bitmap a = frame(360, 640, new int[] {SKIN, 90, 150, 270, 390}, new int[] {0xff302010, 120, 200, 240, 230});
        Bitmap a2 = frame(360, 640, new int[] {SKIN, 90, 150, 270, 390}, new int[] {0xff302010, 120, 200, 240, 230});
        // b differs from a only in the second rectangle's box, while a2 is painted exactly like a,
        // so a against a2 must score 1 and a against b must score lower.
        Bitmap b = frame(360, 640, new int[] {SKIN, 90, 150, 270, 390}, new int[] {0xff302010, 90, 150, 270, 270});
        float same = matching.matching(a, a2), other = matching.matching(a, b);
        assertEquals(1f, same, 1e-6);
        assertTrue(other < 0.9f);
        assertEquals(0f, matching.matching(a, frame(360, 640)), 0); // no face

        FacePrint engine = FacePrint.getInstance();
        // getInstance hands back one shared engine rather than a new one on each call.
        assertSame(engine, FacePrint.getInstance());
        byte[] fa = engine.getAnalysis2ByteArray(engine.getFaceInfoFirst(a));
        byte[] fb = engine.getAnalysis2ByteArray(engine.getFaceInfoFirst(b));
        assertEquals(1f, matching.matchingFeature(fa, fa.clone()), 1e-6);
        // Feature matching on the extracted bytes must give the same score as frame matching for
        // the same pair, to within 1e-6.
        assertEquals(other, matching.matchingFeature(fa, fb), 1e-6);
    }
}
