// Stand-in for CameraX's ImageAnalysis (androidx.camera.core): only its Analyzer interface, which
// a camera controller hands the camera frames to.
package androidx.camera.core;

/** Analysis of camera frames. */
public final class ImageAnalysis {
    private ImageAnalysis() {
    }

    /** Receives the camera frames; with no camera device behind the stand-in, none arrive. */
    public interface Analyzer {
    }
}
