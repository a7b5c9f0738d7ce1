package auction

import android.content.Context
import app.userinfo.config.UserInfoConfig
import com.netease.buff.R
import com.netease.buff.core.model.config.AuctionConfig
import ui.dialog.ConfirmDialog

/** The fast auction guide: the listing rules, shown once before the first fast auction. */
object AuctionGuide {

    /** Shows the rules; confirming them marks the guide as gone through. */
    fun show(context: Context) {
        ConfirmDialog.show(
            context, title = context.getString(R.string.owners__res_00911), message = AuctionConfig.listingRule,
            isHtml = true, crossIconIsGone = true,
        ) { _, dialog ->
            UserInfoConfig.setAuctionGuideShown(true)
            dialog.dismiss()
        }
    }
}
