package app.camera.ui

import camera.CameraPreviewViewModel
import com.netease.buff.core.BaseFragment
import com.netease.buff.image_recognition.ui.CameraPreviewActivity

abstract class CameraPreviewFragment : BaseFragment() {

    fun getViewModel(): CameraPreviewViewModel {
        return getPreviewActivity().getPreviewViewModel()
    }

    /**
     * Throws IllegalStateException when the host is not a CameraPreviewActivity. requireActivity
     * also throws once the fragment is detached.
     */
    fun getPreviewActivity(): CameraPreviewActivity {
        val activity = requireActivity()
        return activity as? CameraPreviewActivity
            ?: throw IllegalStateException("fragment $this must attach ${CameraPreviewActivity::class.java}")
    }
}
