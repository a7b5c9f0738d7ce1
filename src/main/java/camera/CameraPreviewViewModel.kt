package camera

import androidx.lifecycle.ViewModel

/**
 * The state of the camera screen that its pages (image search, QR scan) share; it lives as long as
 * the screen.
 */
class CameraPreviewViewModel : ViewModel()
