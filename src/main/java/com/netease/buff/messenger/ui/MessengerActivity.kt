package com.netease.buff.messenger.ui

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.listing.router.SocialNavigator
import com.netease.buff.core.activity.list.BaseListActivity

/**
 * Hosts the user's messages ([MessageTabsFragment]: comments, likes, system and trade messages, one
 * tab each), opened at the tab of the kind its intent names ([SocialNavigator.EXTRA_KIND]).
 */
class MessengerActivity : BaseListActivity() {

    override fun createFragment(): Fragment = MessageTabsFragment.newInstance().apply {
        arguments = bundleOf(SocialNavigator.EXTRA_KIND to intent.getStringExtra(SocialNavigator.EXTRA_KIND))
    }
}
