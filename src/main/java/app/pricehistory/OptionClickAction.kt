/*
 * Handles a tap on a time-range option: the popup is dismissed after a delay, and nothing else
 * happens when the option is already the current range. A locked option shows either its own
 * prompt or a fallback dialog that leads to membership benefits. In both cases, confirming sets
 * pendingRefresh, so the fragment knows to reload. An unlocked option becomes the new range and
 * reloads the chart.
 */
package app.pricehistory

import app.listing.router.MembershipRouter
import com.netease.buff.R
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.netease.buff.market_goods.network.response.PriceHistoryFiltersResponse
import ui.dialog.DialogBuilderHelper
import extensions.runDelayed
import prompt.showPromptDialog

class OptionClickAction(
    private val itemView: View,
    private val option: PriceHistoryFiltersResponse.Option,
    private val fragment: PriceHistoryFragment,
    private val window: PopupWindow
) : Function0<Unit> {

    private fun onOptionClick() {
        itemView.runDelayed(150L) {
            window.dismiss()
        }
        val key = option.value
        // A null timeRange never equals the key, so the option is handled. When timeRange already
        // equals the key, the whole block is skipped.
        if (fragment.timeRange?.let { it == key } != true) {
            // A locked option shows a prompt instead of switching the range
            if (option.locked) {
                val promptTextConfig = option.prompt
                // Without a prompt on the option, a generic locked message is shown instead.
                if (promptTextConfig != null) {
                    promptTextConfig.showPromptDialog(
                        fragment.requireActivity(), onCancel = {}, onConfirm = {
                            fragment.pendingRefresh = true
                        }, fragment = fragment
                    )
                } else {
                    val builder = DialogBuilderHelper.create((itemView as TextView).context)
                    builder.setMessage(R.string.price_history_locked_message)
                        .setPositiveButton(R.string.view_benefits) { _, _ ->
                            val intent =
                                MembershipRouter.getIntent(fragment.requireActivity(), MembershipRouter.Target.BENEFITS, true)
                            fragment.startActivity(intent)
                            fragment.pendingRefresh = true
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .setCancelable(cancelable = false)
                        .show()
                }
            } else {
                fragment.timeRange = option.value
                fragment.loader.startLoading()
            }
        }
    }

    override fun invoke() {
        onOptionClick()
    }
}
