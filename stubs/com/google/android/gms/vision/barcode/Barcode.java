/*
 * Stand-in for Google Play services' Mobile Vision Barcode: what BarcodeDetector found. Only the
 * member the app reads.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    // The text the code holds.
    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
