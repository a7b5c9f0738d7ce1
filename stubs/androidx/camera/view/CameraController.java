// Stand-in for CameraX camera-view's CameraController (androidx.camera.view): with no camera device
// behind it, it keeps the zoom the app sets and publishes it while the camera is open. The
// stand-in camera zooms from 1x to 4x.
package androidx.camera.view;

import android.content.Context;

import java.util.concurrent.Executor;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/** Controls one camera: its zoom and whether it is open. */
public abstract class CameraController {
    private static final float MIN_ZOOM_RATIO = 1f;
    private static final float MAX_ZOOM_RATIO = 4f;

    private final Context context;
    private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>();
    private float linearZoom = 0f;
    private boolean open = false;
    private ImageAnalysis.Analyzer analyzer;

    CameraController(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The zoom while the camera is open; no value before it first opens. */
    public LiveData<ZoomState> getZoomState() {
        return zoomState;
    }

    /** Sets the zoom from 0 (widest) to 1 (closest), clamped to that range. */
    public void setLinearZoom(float value) {
        linearZoom = Math.max(0f, Math.min(1f, value));
        if (open) publishZoom();
    }

    /** Sets the analyzer that the camera frames go to; null for none. */
    public void setImageAnalysisAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    void setOpen(boolean value) {
        open = value;
        if (open) publishZoom();
    }

    private void publishZoom() {
        final float ratio = MIN_ZOOM_RATIO + linearZoom * (MAX_ZOOM_RATIO - MIN_ZOOM_RATIO);
        zoomState.setValue(new ZoomState() {
            @Override
            public float getZoomRatio() {
                return ratio;
            }

            @Override
            public float getMinZoomRatio() {
                return MIN_ZOOM_RATIO;
            }
        });
    }
}
