package com.netease.buff.bargain.ui.bargainChat.ixsaRia

import androidx.fragment.app.Fragment
import app.listing.router.BargainRouter
import com.netease.buff.core.activity.list.BaseListActivity

/**
 * The bargain chat lists (received and sent), opened by [BargainRouter.buildIxsaRiaIntent] on the
 * tab its arguments name.
 */
class IxsaRiaActivity : BaseListActivity() {

    private val args: BargainRouter.BargainChatListArgs? by lazy {
        intent.getSerializableExtra("_arg") as? BargainRouter.BargainChatListArgs
    }

    override fun createFragment(): Fragment = IxsaRiaFragment.newInstance(args?.tab)
}
