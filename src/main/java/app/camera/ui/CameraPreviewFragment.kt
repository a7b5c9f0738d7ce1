/*
 * Base for pages hosted by CameraPreviewActivity, which take their camera controller and view
 * model from that activity. They can be used only while attached to it.
 */
package app.camera.ui

import androidx.camera.view.LifecycleCameraController
import camera.CameraPreviewViewModel
import com.netease.buff.core.BaseFragment
import com.netease.buff.image_recognition.ui.CameraPreviewActivity

abstract class CameraPreviewFragment : BaseFragment() {

    /** The camera of the host screen, which the page reads its frames from. */
    val cameraController: LifecycleCameraController
        get() = getPreviewActivity().requireCameraController()

    fun getViewModel(): CameraPreviewViewModel {
        return getPreviewActivity().getPreviewViewModel()
    }

    /**
     * requireActivity throws when the fragment is detached. A host of another type fails with an
     * IllegalStateException naming this fragment.
     */
    internal fun getPreviewActivity(): CameraPreviewActivity {
        val activity = requireActivity()
        return activity as? CameraPreviewActivity
            ?: throw IllegalStateException("fragment $this must attach ${CameraPreviewActivity::class.java}")
    }
}
