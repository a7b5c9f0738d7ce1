// Stand-in for ML Kit's BarcodeScanner (com.google.mlkit.vision.barcode).
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.interfaces.Detector;

import java.util.List;

/** Finds codes in images. */
public interface BarcodeScanner extends Detector<List<Barcode>> {
    Task<List<Barcode>> process(InputImage image);
}
