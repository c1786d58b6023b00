/*
 * Public entry point for comparing faces. Each call forwards to the FacePrint singleton, which
 * either compares two bitmaps directly or compares two feature byte arrays such as those produced
 * with OUT_PUT_FEATURE. Instances come from Companion.getInstance.
 */
package kr.co.brivelor.niceandroidlib;

import android.graphics.Bitmap;

public final class FacePrintMatching {
    private static final FacePrintMatching facePrintMatching = null;
    
    public static final FacePrintMatching.Companion Companion = new FacePrintMatching.Companion();
    public final float matching(Bitmap a, Bitmap b) {
        return FacePrint.getInstance().matching(a, b);
    }
    
    /**
     * The inputs are passed unchanged through FacePrint to the native getResult2.
     */
    public final float matchingFeature(byte[] a, byte[] b) {
        return FacePrint.getInstance().matchingFeature(a, b);
    }
    
    public static final class Companion {
        public final FacePrintMatching getInstance() {
            FacePrintMatching matching = FacePrintMatching.facePrintMatching;
            if (FacePrintMatching.facePrintMatching == null) {
                matching = new FacePrintMatching();
            }
            
            return matching;
        }
        
        private Companion() {
        }
    }
}
