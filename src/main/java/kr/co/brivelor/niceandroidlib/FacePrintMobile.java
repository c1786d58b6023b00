/*
 * Declares the JNI bridge to the native face library. Detection, landmark-based analysis, mask
 * checks, matching and model loading are implemented in the loaded kiface3 library and reached
 * through these protected methods from FacePrint.
 */
package kr.co.brivelor.niceandroidlib;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.util.List;

public class FacePrintMobile {

    protected native float[] getAnalysis(Bitmap bitmap, float[] info);
    protected native byte[] getAnalysis2(Bitmap bitmap, float[] info);
    protected native List<FaceInfo> getFaceInfoList(Bitmap bitmap);
    protected native int getMaskOcclusion(Bitmap bitmap, float[] info);

    protected native float[] getFaceCheck(Bitmap bitmap);
    protected native float getResult(float[] a, float[] b);
    protected native float getResult2(byte[] a, byte[] b);
    protected native int init(AssetManager assetManager, int mode);
    protected native int init2(AssetManager assetManager, int mode);
    protected native float nativeMatching(Bitmap bitmap_a, Bitmap bitmap_b);

    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method can be called; a missing library raises UnsatisfiedLinkError.
        System.loadLibrary("kiface3");
    }
}
