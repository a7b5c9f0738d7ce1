package navigation

import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable

/** Opens the QR code scanner, through the app's `qr_code` entry. */
object QrScanNavigator {

    /** Opens the scanner from [launchable]; false when no page takes the entry. */
    fun start(launchable: ActivityLaunchable): Boolean = Entry(type = Entry.Type.QR_CODE.value).launch(launchable)
}
