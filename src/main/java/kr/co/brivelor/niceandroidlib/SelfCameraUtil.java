/*
 * Geometry and encoding helpers for the capture flow in Kf3Process. The checks take a FaceInfo
 * whose box and five landmark points are in the pixels of its bitmap. They return true when the
 * face is large enough, inside a central region, upright and not turned too far. The class also
 * encodes bitmaps as JPEG under a 10240-byte cap, crops a padded face region, and initializes the
 * anti-spoofing engine before the FacePrint engine.
 */
package kr.co.brivelor.niceandroidlib;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import kotlin.math.MathKt;

import java.io.ByteArrayOutputStream;

import kr.co.brivelor.niceandroidlib.antiSpoofing.AntiSpoofingWrapper;

public class SelfCameraUtil {
    /**
     * String keys; GET_IMAGE and GET_FEATURE match the Intent extras that Kf3Process uses for
     * image and feature bytes.
     */
    public static final String OUT_PUT_TYPE = "outputType";
    public static final String GET_IMAGE = "getImage";
    public static final String GET_FEATURE = "getFeature";
    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAIL1 = 3;
    public static final int INIT_FAIL2 = 4;
    public static final int INIT_FAIL3 = 5;
    /**
     * Output selectors read by Kf3Process.putBitmap: full frame, cropped face, frame without
     * checks, or feature bytes.
     */
    public static final int OUT_PUT_ORIGINAL_SIZE = 0;
    public static final int OUT_PUT_FACE_SIZE = 1;
    public static final int OUT_PUT_NONE = 2;
    public static final int OUT_PUT_FEATURE = 3;
    public static final int SMALL_MODEL = 0;
    public static final int BIG_MODEL = 1;
    public static final float samePerson = 0.47f;
    private static final SelfCameraUtil selfCameraUtil = null;

    public static final Companion Companion = new Companion();
    /**
     * The result is offset by 90 degrees. A line pointing straight down in image coordinates (rise
     * > 0, run 0) gives atan2 = 90 and a result of 0, while a 45-degree lean (rise equal to run)
     * gives -45.
     */
    private final double getAngle(PointF startPoint, PointF endPoint) {
        float rise = endPoint.y - startPoint.y;
        float run = endPoint.x - startPoint.x;
        float radians = (float) Math.atan2(rise, run);
        return radians * (180.0 / Math.PI) - 90;
    }

    // Recompresses with decreasing JPEG quality until the output is at most 10240 bytes, or until
    // quality 1 has been tried
    private final byte[] jpegCompress(Bitmap bitmap, ByteArrayOutputStream byteArrayOutputStream, int quality) {
        int targetQuality;
        byte[] bytes;
        // Base case: the buffer already fits the cap and is returned as is.
        if (byteArrayOutputStream.size() <= 10240) {
            bytes = byteArrayOutputStream.toByteArray();
        } else {
            targetQuality = quality;
            // Quality 0 is never tried; the output of quality 1 is returned even if it is still
            // too large.
            if (quality == 0) {
                return byteArrayOutputStream.toByteArray();
            }

            // Resetting discards the previous attempt so the buffer holds only the new encoding;
            // the recursion can go about a hundred levels deep.
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, targetQuality, byteArrayOutputStream);
            quality = targetQuality - 1;
            bytes = this.jpegCompress(bitmap, byteArrayOutputStream, quality);
        }

        return bytes;
    }

    public final byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // This first pass at quality 100 only measures the output. If it is too large,
        // jpegCompress encodes again starting at 100 and steps down by one each time.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return this.jpegCompress(bitmap, byteArrayOutputStream, 100);
    }

    /**
     * Compares the horizontal offsets of point 2 from points 0 and 1, and its vertical offsets
     * from point 0 and to point 3, each as a fraction of the face box. Example: width 200 with x0
     * = 60, x1 = 140 and x2 = 120 gives 0.3 and 0.1. Because 0.1 is not below 0.0909, the
     * horizontal test passes.
     */
    public final boolean checkDirection(FaceInfo faceInfo) {
        float leftDistance = faceInfo.landmark_x[2] - faceInfo.landmark_x[0];
        float rightDistance = faceInfo.landmark_x[1] - faceInfo.landmark_x[2];
        double leftDistanceRatio = (double)(leftDistance / faceInfo.width);
        double rightDistanceRatio = (double)(rightDistance / faceInfo.width);
        float upDistance = faceInfo.landmark_y[2] - faceInfo.landmark_y[0];
        float downDistance = faceInfo.landmark_y[3] - faceInfo.landmark_y[2];
        double upDistanceRatio = (double)(upDistance / faceInfo.height);
        double downDistanceRatio = (double)(downDistance / faceInfo.height);
        // Fails when one horizontal ratio is large and the other small, meaning point 2 sits far
        // toward one side; the vertical pair is then tested the same way.
        if (!(leftDistanceRatio > 0.2772 && rightDistanceRatio < 0.0909) && !(leftDistanceRatio < 0.0612 && rightDistanceRatio > 0.2816)) {
            if ((upDistanceRatio < 0.1391 && downDistanceRatio > 0.2578) || (upDistanceRatio > 0.252 && downDistanceRatio < 0.1515)) {
                return false;
            }

            return true; // 성공
        } else {
            return false;
        }
    }

    /**
     * Requires the distance between points 0 and 1 to be at least 40% of the box width, e.g. 80
     * pixels for a face 200 wide.
     */
    public final boolean checkLandmarkDistance(FaceInfo faceInfo) {
        float distance = (float)Math.sqrt((float)Math.pow(faceInfo.landmark_x[1] - faceInfo.landmark_x[0], 2) + (float)Math.pow(faceInfo.landmark_y[1] - faceInfo.landmark_y[0], 2));
        float distanceRatio = distance / faceInfo.width;
        return distanceRatio >= 0.4;
    }

    /**
     * Takes the midpoint of points 0 and 1 and the midpoint of points 3 and 4, and accepts the
     * face when the line between them is within 30 degrees of vertical in either direction.
     */
    public final boolean getAngle(FaceInfo faceinfo) {
        PointF eyeCenter = new PointF(faceinfo.landmark_x[0] + (faceinfo.landmark_x[1] - faceinfo.landmark_x[0]) / (float)2, faceinfo.landmark_y[0] + (faceinfo.landmark_y[1] - faceinfo.landmark_y[0]) / (float)2);
        PointF mouth = new PointF(faceinfo.landmark_x[3] + (faceinfo.landmark_x[4] - faceinfo.landmark_x[3]) / (float)2, faceinfo.landmark_y[3] + (faceinfo.landmark_y[4] - faceinfo.landmark_y[3]) / (float)2);
        double angle = this.getAngle(eyeCenter, mouth);
        return Math.abs(angle) <= 30;
    }

    public final Bitmap getKIICropFace(FaceInfo faceInfo) {
        Bitmap bitmap = faceInfo.bitmap;
        float faceWidth = faceInfo.width;
        float faceHeight = faceInfo.height;
        float faceX = faceInfo.x;
        float faceY = faceInfo.y;
        // The crop is centred on the face box and is 1.5 times its height, e.g. 160 becomes 240;
        // the (int) casts truncate the padding before rounding.
        int cropHeight = MathKt.roundToInt(faceHeight + (int)(faceHeight * 0.5));
        int cropWidth = MathKt.roundToInt(faceInfo.height + (int)(faceWidth * 0.3));
        int cropX = (int)(faceX + faceWidth / (float)2) - cropWidth / 2;
        int cropY = (int)(faceY + faceHeight / (float) 2) - cropHeight / 2;
        Bitmap cropped;
        // Returns null unless the crop lies fully inside the bitmap; cropX and cropY must be
        // strictly positive, so a box touching the top or left edge is rejected.
        if (bitmap.getHeight() >= cropY + cropHeight && bitmap.getWidth() >= cropX + cropWidth && cropX > 0 && cropY > 0) {
            cropped = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
        } else {
            cropped = null;
        }
        return  cropped;
    }

    /**
     * Returns INIT_FAIL3 without loading FacePrint when anti-spoofing setup fails; otherwise it
     * returns whatever the native FacePrint init reports.
     */
    public final int init(AssetManager assetManager) {
        AntiSpoofingWrapper antiSpoofing = AntiSpoofingWrapper.Companion.getInstance();
        int result = !antiSpoofing.init(assetManager) ? INIT_FAIL3 : 0;
        if (result == 0){
            FacePrint facePrint = FacePrint.getInstance();
            result = facePrint.init(assetManager,SMALL_MODEL);
        }
        return result;
    }

    public final boolean minFaceSizeCheck(FaceInfo faceInfo) {
        // Both sides must exceed 130 pixels of the analyzed bitmap; when called from Kf3Process
        // that is the 360-wide copy, so the face must span more than a third of its width.
        if (!(faceInfo.width > 130)) {
            return false;
        } else {
            return faceInfo.height > 130;
        }
    }

    public final boolean selfFaceCheck(FaceInfo faceResult) {
        Bitmap bitmap = faceResult.bitmap;
        // The allowed region is inset by a tenth of the size on the left, top and right, and by
        // 2.2 tenths at the bottom; for 360x640 it is (36, 64) to (324, 499). The integer
        // divisions happen first, so sizes not divisible by 10 shift the edges slightly.
        Rect ovalRec = new Rect(bitmap.getWidth() - bitmap.getWidth() / 10 * 9, bitmap.getHeight() - bitmap.getHeight() / 10 * 9, bitmap.getWidth() - bitmap.getWidth() / 10 * 1, (int)((double)bitmap.getHeight() - (double)(bitmap.getHeight() / 10) * 2.2));
        Rect faceRec = new Rect((int)faceResult.x, (int)faceResult.y, (int)faceResult.x + (int)faceResult.width, (int)faceResult.y + (int)faceResult.height);
        // Rect.contains needs the face box to lie wholly inside the region; shared edges are
        // allowed.
        return ovalRec.contains(faceRec);
    }

    public static final class Companion {
        public final SelfCameraUtil getInstance() {
            SelfCameraUtil util = SelfCameraUtil.selfCameraUtil;
            if (SelfCameraUtil.selfCameraUtil == null) {
                util = new SelfCameraUtil();
            }

            return util;
        }

        private Companion() {
        }
    }
}
