package bookmark

import android.os.Handler
import android.os.Looper
import app.bookmarks.BookmarkTargetType
import app.userCenter.request.BookmarkBatchRemoveRequest
import extensions.launchOnIo
import kotlinx.coroutines.GlobalScope
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The user's bookmarked market goods, beside the other kinds kept by [SummaryLiveDataHub]; the
 * listeners of goods and of goods-style bookmarks hear when one is removed.
 */
object MarketDataStores {

    /** How many goods the user has bookmarked, as the bookmark summary last reported. */
    val goodsBookmarks = SummaryLiveDataHub.Summary()

    private val goodsListeners = CopyOnWriteArrayList<BookmarkListener>()

    private val styleListeners = CopyOnWriteArrayList<BookmarkListener>()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun addGoodsListener(listener: BookmarkListener) {
        if (listener !in goodsListeners) goodsListeners.add(listener)
    }

    fun removeGoodsListener(listener: BookmarkListener) {
        goodsListeners.remove(listener)
    }

    fun addStyleListener(listener: BookmarkListener) {
        if (listener !in styleListeners) styleListeners.add(listener)
    }

    fun removeStyleListener(listener: BookmarkListener) {
        styleListeners.remove(listener)
    }

    /**
     * Removes the bookmark of the goods [goodsId]: on the server too when [syncToServer] (in the
     * background); the goods listeners are told unless [silent].
     */
    fun removeGoodsBookmark(goodsId: String, silent: Boolean, syncToServer: Boolean) {
        goodsBookmarks.setBookmarked(goodsId, false)
        if (syncToServer) {
            GlobalScope.launchOnIo {
                BookmarkBatchRemoveRequest(BookmarkTargetType.GOODS, listOf(goodsId)).getResult()
            }
        }
        if (!silent) notifyRemoved(goodsListeners, goodsId)
    }

    /**
     * Removes the bookmark of the style [styleId] of the goods [goodsId]: on the server first when
     * [syncToServer]; the style listeners are told (of [styleId]) unless [silent].
     */
    suspend fun removeStyleBookmark(goodsId: String, styleId: String, silent: Boolean, syncToServer: Boolean) {
        if (syncToServer) {
            BookmarkBatchRemoveRequest(BookmarkTargetType.GOODS_WITH_SPECIFIC_STYLE, listOf(styleId)).getResult()
        }
        if (!silent) notifyRemoved(styleListeners, styleId)
    }

    private fun notifyRemoved(listeners: List<BookmarkListener>, id: String) {
        val notify = Runnable { listeners.forEach { it.onBookmarkRemoved(id) } }
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run() else mainHandler.post(notify)
    }
}
