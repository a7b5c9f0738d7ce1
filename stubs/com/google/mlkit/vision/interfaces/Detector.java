// Stand-in for ML Kit's Detector (com.google.mlkit.vision.interfaces).
package com.google.mlkit.vision.interfaces;

import java.io.Closeable;

/** Finds things of type T in images. */
public interface Detector<T> extends Closeable {
    @Override
    void close();
}
