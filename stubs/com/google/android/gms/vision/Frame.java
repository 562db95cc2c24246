/*
 * Stand-in for Google Play services' Mobile Vision Frame (com.google.android.gms.vision.Frame):
 * an image handed to BarcodeDetector, either a Bitmap or an NV21 camera frame. Only the members
 * the app calls.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {

    private Bitmap bitmap;
    private ByteBuffer imageData;
    private int width;
    private int height;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.width = bitmap.getWidth();
            frame.height = bitmap.getHeight();
            return this;
        }

        // The format is NV21 for camera frames; its first width * height bytes are the luminance.
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            // Format is ignored; the real builder rejects any but NV16, NV21 and YV12.
            frame.imageData = data;
            frame.width = width;
            frame.height = height;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
