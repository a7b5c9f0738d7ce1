/*
 * Hosts the Steam friends list: the base list activity shows the fragment from
 * SteamFriendsFragment.create(), and createIntent builds the plain launch intent.
 */
package com.netease.buff.userCenter.steam

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity

class SteamFriendsActivity : BaseListActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SteamFriendsActivity::class.java)
        }
    }

    override fun createFragment(): Fragment = SteamFriendsFragment.create()
}
