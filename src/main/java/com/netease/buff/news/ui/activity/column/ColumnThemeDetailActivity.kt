package com.netease.buff.news.ui.activity.column

import androidx.fragment.app.Fragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.BaseListActivity

/**
 * Hosts [ColumnThemeDetailFragment]: the articles of the column of the "id" extra, in the game of
 * the "game" extra (the current game when absent).
 */
class ColumnThemeDetailActivity : BaseListActivity() {

    override fun createFragment(): Fragment =
        ColumnThemeDetailFragment.newInstance(intent.getStringExtra("game") ?: PersistentConfig.currentGame, intent.getStringExtra("id")!!)
}
