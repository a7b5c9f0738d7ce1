package app.jaltavik

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.endpoints.ApiEndpoints
import app.pay.ActivityHost
import app.tradeview.LoadingDialog
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.OperationSteamInfoBinding
import com.netease.buff.databinding.SteamInfoConfirmBinding
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay

/**
 * The waiting guide of a trade-center action started from [activity]: a dialog the pay flow shows
 * while the trade offers are sent, whose note line shows the note text the server hands back.
 */
class JaltaVikHelper(private val activity: BuffActivity) {

    private val dialog: LoadingDialog by lazy { LoadingDialog(activity) }

    /** Whether the guide is on screen. */
    val isShown: Boolean
        get() = dialog.isShowing

    /** Shows the guide; does nothing once the activity is finishing. */
    fun show() {
        if (activity.isFinishing) return
        dialog.show()
    }

    /** Closes the guide (nothing happens if it is not shown). */
    fun dismiss() {
        dialog.dismiss()
    }

    /** The text line the note text is written in. */
    fun noteTarget(): TextView = dialog.binding.titleText

    companion object {
        /**
         * Shows in [container] the trade partner's Steam info [display] the user checks before the
         * trade goes on: its confirm button runs [onConfirm]; its mismatch button opens, through
         * [host], the help page on trade partners that do not match.
         */
        fun showGuide(host: ActivityHost, display: P2PTradePartnerSteamInfoDisplay, container: ViewGroup, onConfirm: () -> Unit) {
            val inflater = LayoutInflater.from(container.context)
            val column = LinearLayout(container.context).apply { orientation = LinearLayout.VERTICAL }
            val info = OperationSteamInfoBinding.inflate(inflater, column, true)
            info.steamName.text = display.steamName.orEmpty()
            val buttons = SteamInfoConfirmBinding.inflate(inflater, column, true)
            buttons.confirm.setOnClickListener { onConfirm() }
            buttons.mismatch.setOnClickListener {
                host.launch { launchable -> WebActivity.launch(launchable, url = ApiEndpoints.helpTradeMismatch(), title = "") }
            }
            container.removeAllViews()
            container.addView(column)
        }
    }
}
