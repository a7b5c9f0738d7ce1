package com.netease.buff.messenger.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity

/** Hosts the user's social messages ([MessageTabsFragment]: comments and likes, one tab each). */
class MessengerActivity : BaseListActivity() {

    override fun createFragment(): Fragment = MessageTabsFragment.newInstance()
}
