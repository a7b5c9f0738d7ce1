package com.netease.buff.usershow.ui

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.game.GameConfig
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.SealedUserShowTag
import usershow.tags.TagSingleSelectAdapter

/** A row of the user-show tags of a game, of which the author picks one to file a show under. */
class UserShowTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private val tagAdapter = TagSingleSelectAdapter()

    /** The id of the picked tag; null while none is picked. */
    val userShowTagId: String? get() = tagAdapter.selectedId

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = tagAdapter
    }

    /** The tags the app config offers for the game [gameId]; empty when it offers none. */
    fun parseTags(gameId: String, @Suppress("UNUSED_PARAMETER") resources: Resources): List<SealedUserShowTag.UserShowTag> {
        val appId = GameConfig.findAppIdByGameId(gameId) ?: PersistentConfig.appId
        return PersistentConfig.appConfigOrDefault.appDataConfig.getUserShowTags(appId)
    }

    /** Shows [tags] with the tag [selectedId] picked. */
    fun setTags(tags: List<SealedUserShowTag.UserShowTag>, selectedId: String?) {
        tagAdapter.setData(tags, selectedId) {}
    }
}
