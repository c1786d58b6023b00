package maxicode;

import i6.BarcodeFormat;
import i6.BinaryBitmap;
import i6.ChecksumException;
import i6.DecodeHintType;
import i6.FormatException;
import i6.NotFoundException;
import i6.Reader;
import i6.Result;
import i6.ResultMetadataType;
import i6.ResultPoint;

import java.util.Map;

import p6.BitMatrix2;
import p6.DecoderResult;

import y6.Decoder;

public final class MaxiCodeReader implements Reader {
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    private final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap bitmap) throws ChecksumException, FormatException, NotFoundException {
        return decode(bitmap, (Map<DecodeHintType, ?>) null);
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
    private static BitMatrix2 sampleBits(BitMatrix2 bitMatrix) throws NotFoundException {
        int[] enclosingRectangle = bitMatrix.getEnclosingRectangle();
        if (enclosingRectangle != null) {
            int left = enclosingRectangle[0];
            int top = enclosingRectangle[1];
            int width = enclosingRectangle[2];
            int height = enclosingRectangle[3];
            BitMatrix2 bits = new BitMatrix2(30, 33);
            for (int y = 0; y < 33; y++) {
                int iy = ((y * height) + (height / 2)) / 33;
                for (int x = 0; x < 30; x++) {
                    if (bitMatrix.get(((x * width) + (width / 2) + (((y & 1) * width) / 2)) / 30 + left, iy + top)) {
                        bits.set(x, y);
                    }
                }
            }
            return bits;
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
