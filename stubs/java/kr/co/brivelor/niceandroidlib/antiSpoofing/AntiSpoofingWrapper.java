// Stand-in for the face library's closed anti-spoofing (liveness) engine and its model, which no
// registry serves. Plain: it needs no model, and it scores a face as live by how much colour its
// box holds, so a grey print or monochrome screen of a face scores low and a camera face high.
package kr.co.brivelor.niceandroidlib.antiSpoofing;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import kr.co.brivelor.niceandroidlib.FaceInfo;

public final class AntiSpoofingWrapper {
    private static AntiSpoofingWrapper antiSpoofingWrapper;

    public static final AntiSpoofingWrapper.Companion Companion = new AntiSpoofingWrapper.Companion();

    /**
     * Mean chroma (largest minus smallest RGB channel, 0 to 255) at which a face counts as fully
     * live; less colour gives a proportionally lower score.
     */
    private static final float LIVE_CHROMA = 32.0f;

    private AntiSpoofingWrapper() {
    }

    /**
     * The real engine loads its liveness model from the assets here. The stand-in has no model to
     * load, so it is always ready.
     */
    public final boolean init(AssetManager assetManager) {
        return true;
    }

    /**
     * Returns a liveness score from 0 to 1 for the face box of faceInfo.bitmap: the box's mean
     * chroma divided by LIVE_CHROMA, at most 1. A box that lies outside the bitmap scores 0.
     */
    public final float detectLiveGetScore(FaceInfo faceInfo) {
        Bitmap bitmap = faceInfo.bitmap;
        int left = Math.max(0, (int) faceInfo.x);
        int top = Math.max(0, (int) faceInfo.y);
        int right = Math.min(bitmap.getWidth(), (int) (faceInfo.x + faceInfo.width));
        int bottom = Math.min(bitmap.getHeight(), (int) (faceInfo.y + faceInfo.height));
        if (right <= left || bottom <= top) {
            return 0f;
        }

        int width = right - left;
        int height = bottom - top;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, left, top, width, height);
        long chromaSum = 0;
        for (int pixel : pixels) {
            int r = (pixel >> 16) & 0xff;
            int g = (pixel >> 8) & 0xff;
            int b = pixel & 0xff;
            chromaSum += Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
        }
        float meanChroma = (float) chromaSum / pixels.length;
        return Math.min(1.0f, meanChroma / LIVE_CHROMA);
    }

    public static final class Companion {
        /**
         * Returns the one wrapper, creating it on first use.
         */
        public final synchronized AntiSpoofingWrapper getInstance() {
            if (AntiSpoofingWrapper.antiSpoofingWrapper == null) {
                AntiSpoofingWrapper.antiSpoofingWrapper = new AntiSpoofingWrapper();
            }

            return AntiSpoofingWrapper.antiSpoofingWrapper;
        }

        private Companion() {
        }
    }
}
