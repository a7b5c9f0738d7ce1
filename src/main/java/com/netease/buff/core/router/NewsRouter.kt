package com.netease.buff.core.router

import android.content.ComponentName
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

/**
 * Opens the news detail screen (article or flash snippet). The screen reads its [Args] from the
 * "_arg" extra.
 */
object NewsRouter {

    /** Extra key under which the [Args] are placed. */
    const val ARG_KEY = "_arg"

    /** The component is built from this name; moving the activity must be mirrored here. */
    private const val className = "com.netease.buff.news.ui.activity.NewsDetailActivity"

    /** The part of an article the detail screen opens on. */
    enum class ArticleDetailTab {
        CONTENT,
        COMMENT
    }

    /** What the detail screen is opened with; [newJson] is the news itself, as JSON, when known. */
    data class Args(
        val id: String,
        val game: String? = null,
        val newJson: String? = null,
        val title: String? = null,
        val commentsFlag: Boolean? = null,
        val category: ArticleDetailTab? = null,
        val readFlag: Boolean? = null
    ) : Serializable

    fun open(
        launchable: ActivityLaunchable,
        id: String,
        contentType: ArticleDetailTab = ArticleDetailTab.CONTENT,
        game: String? = null,
        title: String? = null,
        requestCode: Int? = null
    ) {
        val context = launchable.launchableContext
        val intent = Intent().apply {
            component = ComponentName(context, className)
            putExtra(ARG_KEY, Args(id = id, game = game, title = title, category = contentType))
        }
        launchable.startLaunchableActivity(intent, requestCode)
    }
}
