/*
 * Checks that BitMatrixParser reads back, in order, the codewords of a Data Matrix symbol drawn by
 * ZXing's writer, and that it rejects with FormatException matrix sizes that match no symbol.
 */
package app.qr.parse;

import static org.junit.Assert.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;

import org.junit.Test;

public class BitMatrixParserTest {

    @Test
    public void readsCodewordsOfDataMatrixSymbol() throws Exception {
        // long enough for a symbol of four data regions
        String text = "sample coffee orders 0123456789 ".repeat(4);
        BitMatrix symbol = new DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0);
        String data = HighLevelEncoder.encodeHighLevel(text);
        // The expected codewords are the encoder's data codewords followed by the ECC 200
        // error-correction codewords for the symbol SymbolInfo picks for that data length.
        String expected = ErrorCorrection.encodeECC200(data, SymbolInfo.lookup(data.length()));

        assertTrue(symbol.getHeight() >= 32);
        byte[] codewords = new BitMatrixParser(symbol).readCodewords();
        assertEquals(expected.length(), codewords.length);
        for (int i = 0; i < codewords.length; i++) {
            // & 0xFF reads each signed byte as 0 to 255 so it compares with the char value.
            assertEquals("codeword " + i, expected.charAt(i), codewords[i] & 0xFF);
        }
    }

    @Test
    public void rejectsSizesOfNoSymbol() {
        // 146x146 is above the largest square size, 144, and 6x6 below the smallest, 10; 10x9 and
        // 12x14 match no size either.
        int[][] sizes = {{10, 9}, {6, 6}, {146, 146}, {12, 14}};
        for (int[] s : sizes) {
            try {
                new BitMatrixParser(new BitMatrix(s[0], s[1]));
                fail(s[0] + "x" + s[1]);
            } catch (FormatException expected) {
            }
        }
    }
}
