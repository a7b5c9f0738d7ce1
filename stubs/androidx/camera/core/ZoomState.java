// Stand-in for CameraX's zoom state (androidx.camera.core.ZoomState).
package androidx.camera.core;

/** The zoom of a camera at one moment. */
public interface ZoomState {
    float getZoomRatio();

    float getMinZoomRatio();
}
