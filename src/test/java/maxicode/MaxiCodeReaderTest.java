/*
 * Checks MaxiCodeReader by rendering a symbol with Okapi Barcode into an image and decoding it
 * through ZXing. image draws on a white canvas and hands ZXing the pixels as RGB ints through a
 * HybridBinarizer.
 */
package maxicode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.RGBLuminanceSource;

import org.junit.Test;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import uk.org.okapibarcode.backend.MaxiCode;
import uk.org.okapibarcode.graphics.Color;
import uk.org.okapibarcode.output.Java2DRenderer;

public class MaxiCodeReaderTest {

    static BinaryBitmap image(MaxiCode symbol, int scale) {
        // At scale 4 the canvas is 480 by 480 pixels.
        int w = 120 * scale, h = 120 * scale;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        // A null symbol leaves the canvas plain white, which the second test uses to check that
        // nothing is found.
        if (symbol != null) new Java2DRenderer(g, scale, Color.WHITE, Color.BLACK).render(symbol);
        g.dispose();
        // HybridBinarizer thresholds luminance in local blocks, turning the rendered black and
        // white modules into the bits the reader samples.
        return new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w))));
    }

    @Test
    public void decodesMaxiCodeSymbol() throws Exception {
        MaxiCode symbol = new MaxiCode();
        symbol.setMode(4);
        symbol.setContent("SAMPLE 12345");
        // The decoded text and the format must both come back, so the reader has to locate the
        // symbol, sample it and decode its content.
        Result r = new MaxiCodeReader().decode(image(symbol, 4));
        assertEquals("SAMPLE 12345", r.getText());
        assertEquals(BarcodeFormat.MAXICODE, r.getBarcodeFormat());
    }

    @Test(expected = NotFoundException.class)
    public void blankImageIsNotFound() throws Exception {
        new MaxiCodeReader().decode(image(null, 4));
    }
}
