package app.jaltavik

import android.content.Context
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.widget.dialog.SteamConfirmationGuideDialog
import com.netease.ps.sparrow.activity.ActivityLaunchable
import jw.LaunchableHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ui.dialog.DialogBuilderHelper
import util.findActivity

/**
 * Action to run the steam info choice dialog and complete the guide.
 */
internal class JaltaVikRunCompleteAction(
    private val context: Context,
    private val enable: Boolean,
    private val onDone: kotlin.jvm.functions.Function0<kotlin.Unit>?,
    private val dialog: DialogBuilderHelper.Handle
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        runAndComplete()
    }

    /**
     * The next dialog is requested before this one is dismissed. enable and onDone are passed
     * through unchanged.
     */
    private fun runAndComplete() {
        if (enable) runChecked(context, { onDone?.invoke() }) else onDone?.invoke()
        dialog.dismiss()
    }

    companion object {
        /**
         * Runs [action] once the user has checked the trade partner: while the Steam name check is
         * on and the partner's profile ([info]) is known, the user first picks it among others;
         * then the Steam confirmation guide shows, and [action] follows it. Without an activity
         * behind [context] the guide alone shows.
         */
        fun runChecked(context: Context, action: () -> Unit, info: P2PTradePartnerSteamInfoDisplay? = null) {
            val guide = { SteamConfirmationGuideDialog.showConfirmationGuide(context, onDismissed = action) }
            val activity = context.findActivity() as? BuffActivity
            if (info == null || activity == null) {
                guide()
                return
            }
            val host = object : LaunchableHost {
                override fun launchable(): ActivityLaunchable? = activity.takeUnless { it.isFinishing }

                override fun launch(block: suspend CoroutineScope.() -> Unit): Job = activity.launch(block = block)
            }
            SteamConfirmationGuideDialog.preShowSteamInfoChoiceDialog(host, info, callback = guide)
        }
    }
}
