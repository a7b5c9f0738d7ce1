// Stand-in for CameraX's ML Kit analyzer (androidx.camera.mlkit.vision.MlKitAnalyzer): it runs
// detectors on camera frames and hands their results to a consumer. The stand-in camera has no
// frames, so the consumer is never called.
package androidx.camera.mlkit.vision;

import androidx.camera.core.ImageAnalysis;
import androidx.core.util.Consumer;

import com.google.mlkit.vision.interfaces.Detector;

import java.util.List;
import java.util.concurrent.Executor;

/** Runs [detectors] on each camera frame. */
public class MlKitAnalyzer implements ImageAnalysis.Analyzer {
    private final List<? extends Detector<?>> detectors;

    public MlKitAnalyzer(List<? extends Detector<?>> detectors, int targetCoordinateSystem, Executor executor,
                         Consumer<Result> consumer) {
        this.detectors = detectors;
    }

    /** The detectors' results for one frame. */
    public static final class Result {
        private final java.util.Map<Detector<?>, Object> values;

        Result(java.util.Map<Detector<?>, Object> values) {
            this.values = values;
        }

        /** What [detector] found in the frame; null when it found nothing or failed. */
        @SuppressWarnings("unchecked")
        public <T> T getValue(Detector<T> detector) {
            return (T) values.get(detector);
        }
    }
}
