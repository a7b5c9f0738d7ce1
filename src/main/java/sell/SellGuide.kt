package sell

import android.app.Activity
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.R
import ui.dialog.ConfirmDialog

/** The selling guide: how listing works, shown on a listing screen until the user confirms it once. */
object SellGuide {

    /** Shows the guide; confirming it marks it as gone through and runs [onConfirm]. */
    fun showSellGuide(activity: Activity, onConfirm: () -> Unit) {
        ConfirmDialog.show(
            activity, title = activity.getString(R.string.sell_guide_title), message = activity.getString(R.string.sell_guide_message),
            isHtml = false, crossIconIsGone = true,
        ) { _, dialog ->
            UserInfoConfigStore.plusSteamBindCountConfig2.set(true)
            dialog.dismiss()
            onConfirm()
        }
    }
}
