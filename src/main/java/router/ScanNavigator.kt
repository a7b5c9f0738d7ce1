package router

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import extensions.toLaunchable
import navigation.QrScanNavigator

/**
 * Opens the camera pages from a search bar: the QR code scanner, and the camera screen on its
 * image-search tab. Without an activity nothing opens.
 */
object ScanNavigator {

    fun openScanner(activity: Activity?) {
        activity ?: return
        QrScanNavigator.start(activity.toLaunchable())
    }

    fun openCamera(activity: Activity?) {
        activity ?: return
        activity.startActivity(
            Intent().setComponent(ComponentName(activity, "com.netease.buff.image_recognition.ui.CameraPreviewActivity"))
                .putExtra("_arg", CameraPreviewRouter.Args(CameraPreviewRouter.EnterPage.SEARCH))
        )
    }
}
