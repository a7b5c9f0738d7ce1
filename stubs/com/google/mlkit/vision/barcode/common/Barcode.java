// Stand-in for ML Kit's Barcode (com.google.mlkit.vision.barcode.common): one code found in an
// image, with its text, where it lies and what kind of value it holds.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

/** A code found in an image. */
public class Barcode {
    public static final int FORMAT_QR_CODE = 256;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;

    private final String rawValue;
    private final Rect boundingBox;

    public Barcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public String getRawValue() {
        return rawValue;
    }

    /** TYPE_URL for an http(s) address, TYPE_TEXT otherwise. */
    public int getValueType() {
        return isUrl() ? TYPE_URL : TYPE_TEXT;
    }

    /** The address of a TYPE_URL code; null for other types. */
    public UrlBookmark getUrl() {
        return isUrl() ? new UrlBookmark(rawValue) : null;
    }

    private boolean isUrl() {
        return rawValue != null && (rawValue.startsWith("http://") || rawValue.startsWith("https://"));
    }

    /** The address a code holds. */
    public static class UrlBookmark {
        private final String url;

        UrlBookmark(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
