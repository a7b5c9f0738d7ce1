package app.pricehistory

import app.listing.router.MembershipRouter

/**
 * Confirming the prompt about the locked selling count opens the membership benefits; the chart
 * reloads when the page is shown again, so a new membership takes effect.
 */
class SellingCountPromptAction(private val fragment: PriceHistoryFragment) : Function0<Unit> {

    override fun invoke() {
        fragment.startActivity(MembershipRouter.getLaunchIntent(fragment.requireActivity(), MembershipRouter.Target.BENEFITS))
        fragment.pendingRefresh = true
    }
}
