// Stand-in for CameraX camera-view's PreviewView (androidx.camera.view): there are no camera frames
// to show, so it shows a black area and keeps the controller it is given.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Shows the preview of a camera controller. */
public class PreviewView extends FrameLayout {
    private CameraController controller;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** The controller whose preview this view shows; null for none. */
    public void setController(CameraController cameraController) {
        controller = cameraController;
    }
}
