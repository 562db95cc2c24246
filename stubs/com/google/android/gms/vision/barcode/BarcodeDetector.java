/*
 * Stand-in for Google Play services' Mobile Vision BarcodeDetector. On a phone the real one only
 * hands frames to Play services, which is not on these machines; this one reads QR codes itself
 * with ZXing, from a Bitmap's pixels or from the luminance plane of an NV21 frame. Only the members
 * the app calls.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;
import java.util.Collections;

public class BarcodeDetector {

    private BarcodeDetector() {
    }

    public boolean isOperational() {
        // The real one can be false until its detector is downloaded.
        return true;
    }

    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        int width = frame.getWidth();
        int height = frame.getHeight();
        LuminanceSource source;
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            source = new RGBLuminanceSource(width, height, pixels);
        } else {
            ByteBuffer data = frame.getGrayscaleImageData();
            byte[] yuv = new byte[data.remaining()];
            data.duplicate().get(yuv);
            source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
        }
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
            // One QR code at most; the real detector reports several, of many formats.
            found.put(0, new Barcode(text));
        } catch (ReaderException e) {
            // no QR code in this frame
        }
        return found;
    }

    /** The real one frees Play services' native detector; this one holds nothing to free. */
    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
