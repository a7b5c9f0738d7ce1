// Stand-in for ML Kit's BarcodeScannerOptions (com.google.mlkit.vision.barcode).
package com.google.mlkit.vision.barcode;

/** Which code formats a scanner looks for. */
public class BarcodeScannerOptions {
    private final int formats;

    BarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    int getFormats() {
        return formats;
    }

    public static class Builder {
        private int formats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats) formats |= f;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
