/*
 * Decodes a MaxiCode symbol from a binarized image. It resamples the black-pixel bounding box into
 * a fixed 30 by 33 module matrix and hands that matrix to the zxing MaxiCode decoder. No finder
 * pattern is located, so the symbol must fill the enclosing rectangle, and results carry no
 * points.
 */
package maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

public final class MaxiCodeReader implements Reader {
    /**
     * One shared empty array, since this reader reports no result points.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    private final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap bitmap) throws ChecksumException, FormatException, NotFoundException {
        return decode(bitmap, null);
    }

    @Override
    public Result decode(BinaryBitmap bitmap, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException, NotFoundException {
        DecoderResult decoderResult = this.decoder.decode(sampleBits(bitmap.getBlackMatrix()), hints);
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
    }

    // Samples the 30x33 module grid; odd rows are shifted by half a module.
    private static BitMatrix sampleBits(BitMatrix bitMatrix) throws NotFoundException {
        // Null means no black pixel was found, which ends in NotFoundException.
        int[] enclosingRectangle = bitMatrix.getEnclosingRectangle();
        if (enclosingRectangle != null) {
            int left = enclosingRectangle[0];
            int top = enclosingRectangle[1];
            int width = enclosingRectangle[2];
            int height = enclosingRectangle[3];
            BitMatrix bits = new BitMatrix(30, 33);
            for (int y = 0; y < 33; y++) {
                // Samples the centre of each module row: for height 330, row 0 maps to (0+165)/33
                // = 5 and row 1 to (330+165)/33 = 15.
                int iy = ((y * height) + (height / 2)) / 33;
                for (int x = 0; x < 30; x++) {
                    // Odd rows add half a module width. With width 300, x 0 reads column 5 on row
                    // 0 but column 10 on row 1, and x 29 on row 1 gives 300, clamped to 299.
                    if (bitMatrix.get(Math.min(((x * width) + (width / 2) + (((y & 1) * width) / 2)) / 30, width - 1) + left, iy + top)) {
                        bits.set(x, y);
                    }
                }
            }
            return bits;
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
