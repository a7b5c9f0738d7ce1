package app.benefits.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity

/** The membership benefits screen: hosts [MyBenefitsFragment], scrolled to the unowned ones when asked. */
class MyBenefitsActivity : BaseListActivity() {

    companion object {
        /** Also named by [app.listing.router.MembershipRouter], which starts this screen by class name. */
        const val EXTRA_JUMP_TO_UNOWNED = "jump_to_unowned"
    }

    override fun createFragment(): Fragment =
        MyBenefitsFragment.newInstance(intent.getBooleanExtra(EXTRA_JUMP_TO_UNOWNED, false))
}
