/*
 * Action that opens the membership benefits screen from a popup item, launching the activity right
 * away while the popup's dismissal is scheduled on the item view.
 */
package app.pricehistory

import app.listing.router.MembershipRouter
import android.view.View
import android.widget.PopupWindow
import extensions.runDelayed

class BenefitsAction(
    private val itemView: View,
    private val fragment: PriceHistoryFragment,
    private val window: PopupWindow
) : Function0<Unit> {

    private fun openBenefits() {
        // The dismissal is deferred by 150 through the item view, so the launch on the following
        // line runs before the popup closes.
        itemView.runDelayed(150L) {
            window.dismiss()
        }
        fragment.startActivity(MembershipRouter.getLaunchIntent(fragment.requireActivity(), MembershipRouter.Target.BENEFITS))
    }

    override fun invoke() {
        openBenefits()
    }
}
