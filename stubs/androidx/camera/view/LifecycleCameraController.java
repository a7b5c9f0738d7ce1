// Stand-in for CameraX camera-view's LifecycleCameraController (androidx.camera.view): the camera
// is open while the bound lifecycle is started and closed otherwise.
package androidx.camera.view;

import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** A camera controller that follows a lifecycle. */
public class LifecycleCameraController extends CameraController {
    private LifecycleOwner owner;

    private final DefaultLifecycleObserver observer = new DefaultLifecycleObserver() {
        @Override
        public void onStart(LifecycleOwner source) {
            setOpen(true);
        }

        @Override
        public void onStop(LifecycleOwner source) {
            setOpen(false);
        }

        @Override
        public void onDestroy(LifecycleOwner source) {
            source.getLifecycle().removeObserver(this);
            if (owner == source) owner = null;
        }
    };

    public LifecycleCameraController(Context context) {
        super(context);
    }

    /** Opens the camera while owner is started; a previous owner is let go. */
    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        if (owner != null) {
            owner.getLifecycle().removeObserver(observer);
            setOpen(false);
        }
        owner = lifecycleOwner;
        lifecycleOwner.getLifecycle().addObserver(observer);
    }
}
