/*
 * Drives a selfie capture one camera frame at a time. Each putBitmap call either encodes the frame
 * directly (OUT_PUT_NONE) or shrinks it to 360 pixels wide and finds the first face. It then runs
 * size, position, tilt and direction checks, records an anti-spoofing score and rejects masked
 * faces. Scores pile up across calls until more than 1.5 seconds have passed and more than two
 * frames have been scored; their average then decides live or fake, and the output bytes are built
 * according to outPutType. The returned code is also kept in result, and bytesImage holds the
 * latest output.
 */
package kr.co.brivelor.niceandroidlib;

import kotlin.collections.CollectionsKt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

import kr.co.brivelor.niceandroidlib.antiSpoofing.AntiSpoofingWrapper;

public final class Kf3Process {
    /**
     * Scores of the current timing window; cleared when a decision is made.
     */
    private final ArrayList<Float> antiScoreList;
    private float antiSpoofingScore;
    private float scale;
    private int frameCount;
    /**
     * firstCheck and startTime record whether a timing window is open and when it began.
     */
    private boolean firstCheck;
    private long startTime;
    /**
     * One of SelfCameraUtil's OUT_PUT_ constants, fixed at construction; it selects what
     * bytesImage holds.
     */
    private final int outPutType;
    /**
     * Negative codes reject the frame; 1 and 2 report a live result, 3 a direct encode, and 4 that
     * scoring is still in progress.
     */
    public static final int MIN_FACE_SIZE = -1;
    public static final int FACE_LOCATION_ERR_CODE = -2;
    public static final int NON_FACE_CODE = -3;
    public static final int MASK_FACE_CODE = -4;
    public static final int FACE_DIRECTION_ERR_CODE = -5;
    public static final int FAKE_FACE_CODE = -6;
    public static final int FACE_ANGLE_ERR_CODE = -7;
    public static final int LIVE_FACE_CODE = 1;
    public static final int LIVE_FEATURE_CODE = 2;
    public static final int NONE_CODE = 3;
    public static final int PROCESSING_CODE = 4;
    
    public static final Kf3Process.Companion Companion = new Kf3Process.Companion();
    
    private final double getAntiSpoofingScore() {
        return CollectionsKt.averageOfFloat(this.antiScoreList);
    }
    
    private final int sendCode(int result) {
        this.result = result;
        return result;
    }
    
    private final void sendImage(byte[] byteArray, int result, Activity activity) {
        if (activity != null) {
            Intent it = new Intent();
            String key = result == NONE_CODE ? "getFeature" : "getImage";
            it.putExtra(key, byteArray);
            activity.setResult(Activity.RESULT_OK, it);
            activity.finish();
        }
    }
    
    public final byte[] getBytesImage() {
        return this.bytesImage;
    }
    
    public Kf3Process(int outPutType) {
        this.outPutType = outPutType;
        this.antiScoreList = new ArrayList();
    }
    
    private byte[] bytesImage;
    private int result;
    
    public final int getResult() {
        return this.result;
    }
    
    public final int putBitmap(Bitmap bitmap) {
        SelfCameraUtil cameraUtil = SelfCameraUtil.Companion.getInstance();
        FacePrint facePrint = FacePrint.getInstance();
        AntiSpoofingWrapper antiSpoofing = AntiSpoofingWrapper.Companion.getInstance();
        if (this.outPutType == SelfCameraUtil.OUT_PUT_NONE) {
            // Skips every face check: the whole frame is JPEG-encoded and NONE_CODE is returned at
            // once.
            this.bytesImage = cameraUtil.bitmapToByteArray(bitmap);
            return this.sendCode(NONE_CODE);
        } else {
            // For a 1080x1920 frame, scale is 3.0 and ptHeight is 1920*360/1080 = 640. Detection
            // therefore runs on a 360x640 copy, and all face coordinates are in that copy's
            // pixels.
            this.scale = bitmap.getWidth() / 360.0f;
            int ptHeight = bitmap.getHeight() * 360 / bitmap.getWidth();
            Bitmap ptBitmap = Bitmap.createScaledBitmap(bitmap,360,ptHeight,true);
            FaceInfo facePrintFaceInfo = facePrint.getFaceInfoFirst(ptBitmap);
            if (facePrintFaceInfo != null) {
                // The checks run in this order and the first failing one decides the code; none of
                // them touches the score window.
                if (!cameraUtil.minFaceSizeCheck(facePrintFaceInfo)) {
                    return this.sendCode(MIN_FACE_SIZE);
                } else if (!cameraUtil.selfFaceCheck(facePrintFaceInfo)) {
                    return this.sendCode(FACE_LOCATION_ERR_CODE);
                } else if (!cameraUtil.getAngle(facePrintFaceInfo)) {
                    return this.sendCode(-5);
                } else if (!cameraUtil.checkDirection(facePrintFaceInfo)) {
                    return this.sendCode(FACE_DIRECTION_ERR_CODE);
                } else {
                    // The window opens at the first frame that passes every geometric check and
                    // stays open across later calls until a decision resets it.
                    if (!this.firstCheck) {
                        this.firstCheck = true;
                        this.startTime = System.currentTimeMillis();
                    }
    
                    float antiScore = antiSpoofing.detectLiveGetScore(facePrintFaceInfo);
                    this.antiSpoofingScore = antiScore;
                    this.antiScoreList.add(antiScore);
                    ++this.frameCount;
                    // The score is already recorded when the mask check runs, so masked frames
                    // still count toward the average.
                    if (facePrint.getMaskOcclusion(facePrintFaceInfo)) {
                        return this.sendCode(MASK_FACE_CODE);
                    } else if (this.firstCheck && System.currentTimeMillis() > this.startTime + 1500 && this.frameCount > 2) {
                        // Decide liveness from the average score collected over the last 1.5 seconds
                        double antiscore = CollectionsKt.averageOfFloat(this.antiScoreList);
                        // Resetting here makes the next putBitmap start a fresh window; frameCount
                        // is not reset, so later windows depend only on the time condition.
                        this.firstCheck = false;
                        this.antiScoreList.clear();
                        this.startTime = 0L;
                        Bitmap kiiCropFace;
                        switch(this.outPutType) {
                            case SelfCameraUtil.OUT_PUT_ORIGINAL_SIZE:
                                // Encodes the full-resolution input frame, not the 360-wide copy.
                                this.bytesImage = cameraUtil.bitmapToByteArray(bitmap);
                                // The threshold is inclusive: scores of 0.97, 0.96 and 0.93
                                // average 0.9533 and return LIVE_FACE_CODE.
                                if (antiscore >= 0.95F) {
                                    return this.sendCode(LIVE_FACE_CODE);
                                }
    
                                return this.sendCode(FAKE_FACE_CODE);
                            case SelfCameraUtil.OUT_PUT_FACE_SIZE:
                                // Crops from faceInfo.bitmap, which is the 360-wide copy; a null
                                // crop means the padded box would leave the image, and the frame
                                // gets NON_FACE_CODE.
                                kiiCropFace = cameraUtil.getKIICropFace(facePrintFaceInfo);
                                if (kiiCropFace != null) {
                                    this.bytesImage = cameraUtil.bitmapToByteArray(kiiCropFace);
                                    if (antiscore >= 0.95F) {
                                        return this.sendCode(LIVE_FACE_CODE);
                                    }
    
                                    return this.sendCode(FAKE_FACE_CODE);
                                }
                                return this.sendCode(NON_FACE_CODE);
                            case SelfCameraUtil.OUT_PUT_NONE:
                            default:
                                return this.sendCode(NON_FACE_CODE);
                            case SelfCameraUtil.OUT_PUT_FEATURE:
                                // Stores the native feature bytes for the face instead of an
                                // image, so a live result here is LIVE_FEATURE_CODE.
                                this.bytesImage = facePrint.getAnalysis2ByteArray(facePrintFaceInfo);
                                if (antiscore >= 0.95F) {
                                    return this.sendCode(LIVE_FEATURE_CODE);
                                }
    
                                return this.sendCode(FAKE_FACE_CODE);
                        }
                    }
                    // Reached when the face passed all checks but the window is not yet ready to
                    // decide.
                    return this.sendCode(PROCESSING_CODE);
                }
            } else {
                // No face was detected in the scaled copy.
                return this.sendCode(NON_FACE_CODE);
            }
        }
    }
    
    public static final class Companion {
        private Companion() {
        }
    }
}
