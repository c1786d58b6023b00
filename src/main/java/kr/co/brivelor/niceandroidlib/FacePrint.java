/*
 * Singleton that lets the native face engine be called with FaceInfo objects. It keeps the first
 * detected face and stamps it with its source bitmap and the face count. It then packs that face's
 * landmarks into the flat array that the native analysis and mask checks take. Image matching goes
 * straight to native code, and byte input is decoded to bitmaps first. init is reached through
 * SelfCameraUtil.init.
 */
package kr.co.brivelor.niceandroidlib;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.util.List;

public class FacePrint extends FacePrintMobile{
    private static FacePrint facePrint;
    private static final float samePerson = 0.490f;
    private FacePrint(){

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static FacePrint getInstance(){
        if(facePrint == null){
            facePrint = new FacePrint();
        }

        return facePrint;
    }

    @Override
    protected int init(AssetManager assetManager, int mode){
        return super.init(assetManager, mode);
    }

    protected float matching(Bitmap a, Bitmap b){
        return super.nativeMatching(a,b);
    }

    /**
     * Both arrays are decoded as encoded images with BitmapFactory and compared by nativeMatching;
     * an array that cannot be decoded becomes a null bitmap.
     */
    protected float matching(byte[] a, byte[] b){
        return detect(a, b);
    }

    /**
     * Returns null when the native list is null or empty. Otherwise only index 0 is kept, with
     * faceCount set to the list size and bitmap set to the searched image, which the later crop,
     * location, mask and analysis steps read.
     */
    protected FaceInfo getFaceInfoFirst(Bitmap bitmap){
        List<FaceInfo> infoList = super.getFaceInfoList(bitmap);
        if(infoList != null && infoList.size() > 0){
            FaceInfo faceInfo = infoList.get(0);
            faceInfo.faceCount = infoList.size();
            faceInfo.bitmap = bitmap;
            return faceInfo;
        }else{
            return null;
        }
    }

    // Big-endian floats followed by 20 trailing zero bytes
    private byte[] floatArrayToByteArray(float[] f) {
        ByteBuffer buf = ByteBuffer.allocate(4 * f.length + 20);
        for (float value : f)
            buf.putFloat(value);
        return buf.array();
    }

    private float[] byteArrayToFloatArray(byte[] b) {
        int size = (b.length - 20) / 4;

        ByteBuffer[] buffers = new ByteBuffer[size];
        float[] fs = new float[size];
        int index = 0;
        int i = 0;
        while(true) {
            if (i >= size) {
                break;
            }

            byte[] bytes = new byte[4];
            bytes[0] = b[index];
            bytes[1] = b[index + 1];
            bytes[2] = b[index + 2];
            bytes[3] = b[index + 3];
            buffers[i] = ByteBuffer.wrap(bytes);
            fs[i] = buffers[i].getFloat();
            index += 4;
            i++;
        }
        return fs;
    }

    protected float matchingFeature(byte[] a, byte[] b){
        return getResult2(a,b);
    }

    /**
     * The layout is five x values at indices 0-4, then five y values at 5-9. The landmark arrays
     * therefore need at least five entries, and bitmap must be set, as getFaceInfoFirst does.
     */
    protected byte[] getAnalysis2ByteArray(FaceInfo faceInfo){
        float[] infos = new float[5*2];
        for(int i = 0; i < 5; i++){
            infos[i] = faceInfo.landmark_x[i];
            infos[i+5] = faceInfo.landmark_y[i];
        }
        return getAnalysis2(faceInfo.bitmap, infos);
    }

    protected boolean getMaskOcclusion(FaceInfo faceInfo){
        float[] infos = new float[5*2];
        for(int i = 0; i < 5; i++){
            infos[i] = faceInfo.landmark_x[i];
            infos[i+5] = faceInfo.landmark_y[i];
        }
        // The native call reports occlusion as 1; any other value maps to false.
        return super.getMaskOcclusion(faceInfo.bitmap, infos) == 1;
    }

    // Skips a 20-byte header before reading big-endian floats
    protected float[] getByteArray2Analysis(byte[] b){
        // Trailing bytes that do not fill a whole float are dropped: 20 + 10 bytes yield 2 floats,
        // read from offsets 20 and 24.
        int size = (b.length - 20) / 4;
        ByteBuffer[] buffers = new ByteBuffer[size];
        float[] fs = new float[size];
        int index = 20;
        for (int i = 0; i < size; i++) {
            byte[] bytes = new byte[4];
            bytes[0] = b[index];
            bytes[1] = b[index + 1];
            bytes[2] = b[index + 2];
            bytes[3] = b[index + 3];
            buffers[i] = ByteBuffer.wrap(bytes);
            // Each wrapped 4-byte slice is read in ByteBuffer's default big-endian order.
            fs[i] = buffers[i].getFloat();
            index += 4;
        }
        return fs;
    }

    private float detect(byte[] a, byte[] b) {
        Bitmap bitmap_a = BitmapFactory.decodeByteArray(a, 0, a.length);
        Bitmap bitmap_b = BitmapFactory.decodeByteArray(b, 0, b.length);
        return nativeMatching(bitmap_a, bitmap_b);
    }
}
