// Stand-in for ML Kit's BarcodeScanning (com.google.mlkit.vision.barcode): its scanner reads QR codes
// with ZXing.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.List;

/** Makes barcode scanners. */
public final class BarcodeScanning {
    private BarcodeScanning() {
    }

    /**
     * Options are ignored here: only QR codes, at most one per image, unlike ML Kit, which reads
     * the chosen formats and all codes found.
     */
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner() {
            @Override
            public Task<List<Barcode>> process(InputImage image) {
                Bitmap bitmap = image.getBitmapInternal();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
                // Decoding happens during this call, not in the background as with ML Kit.
                try {
                    Result result = new QRCodeReader().decode(binary);
                    return Task.forResult(Collections.singletonList(new Barcode(result.getText(), boundsOf(result.getResultPoints()))));
                } catch (NotFoundException e) {
                    return Task.forResult(Collections.<Barcode>emptyList());
                } catch (ReaderException e) {
                    return Task.forException(e);
                }
            }

            @Override
            public void close() {
            }
        };
    }

    private static Rect boundsOf(ResultPoint[] points) {
        if (points == null || points.length == 0) return null;
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint p : points) {
            left = Math.min(left, p.getX());
            top = Math.min(top, p.getY());
            right = Math.max(right, p.getX());
            bottom = Math.max(bottom, p.getY());
        }
        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }
}
