package com.netease.buff.usershow.detail

import androidx.fragment.app.Fragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.BaseListActivity

/**
 * Hosts [UserShowDetailFragment] for the show of the "previewId" extra (the show itself, as JSON,
 * under "userShowItem" when the opener has it; "gameId" and "jumpCommentId" optional), as
 * `ActivityNavigator.openUserShowDetail` starts it.
 */
class UserShowDetailActivity : BaseListActivity() {

    override fun createFragment(): Fragment {
        val item = UserShowDetailFragment.fromArguments(intent.extras)
        val gameId = intent.getStringExtra("gameId") ?: item?.userShow?.game ?: PersistentConfig.currentGame
        return UserShowDetailFragment.newInstance(intent.getStringExtra("previewId")!!, gameId, item, intent.getStringExtra("jumpCommentId"))
    }
}
