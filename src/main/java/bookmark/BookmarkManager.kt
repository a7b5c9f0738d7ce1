package bookmark

import android.os.Handler
import android.os.Looper
import app.bookmarks.BookmarkTargetType
import app.userCenter.request.BookmarkBatchAddRequest
import app.userCenter.request.BookmarkBatchRemoveRequest
import util.CoroutineLauncher
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app-wide bookmark state: which ids are bookmarked, as the server's data last said
 * ([updateState]) or the user last set ([setBookmarked]). Listeners hear of every change, on the
 * main thread. A change the user makes is sent to the server under the id's target type, which the
 * caller names or the server's data last gave (an article's when neither did).
 */
class BookmarkManager private constructor() {

    private val bookmarked: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())

    private val listeners = CopyOnWriteArrayList<BookmarkListener>()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** What each id is a bookmark of, as the callers and the server's data named it. */
    private val types = ConcurrentHashMap<String, BookmarkTargetType>()

    fun isBookmarked(id: String): Boolean = id in bookmarked

    /**
     * Sets [id]'s state; listeners are told when it changed. [syncToServer] marks a change the
     * user made (as opposed to one read from the server's data), which is then added to or
     * removed from the user's bookmarks on the server as a [type].
     */
    fun setBookmarked(id: String, bookmarked: Boolean, syncToServer: Boolean, type: BookmarkTargetType? = null) {
        type?.let { types[id] = it }
        val changed = if (bookmarked) this.bookmarked.add(id) else this.bookmarked.remove(id)
        if (changed) {
            notifyListeners(id, bookmarked)
        }
        if (syncToServer) {
            val target = types[id] ?: BookmarkTargetType.News
            CoroutineLauncher.launch {
                if (bookmarked) BookmarkBatchAddRequest(target, listOf(id)).call() else BookmarkBatchRemoveRequest(target, listOf(id)).call()
            }
        }
    }

    /**
     * Records the state the server's data gives for [id] (a [type], when given); listeners are told
     * only when [notify] is set and it changed.
     */
    fun updateState(id: String, bookmarked: Boolean, notify: Boolean, type: BookmarkTargetType? = null) {
        type?.let { types[id] = it }
        val changed = if (bookmarked) this.bookmarked.add(id) else this.bookmarked.remove(id)
        if (changed && notify) {
            notifyListeners(id, bookmarked)
        }
    }

    fun addListener(listener: BookmarkListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: BookmarkListener) {
        listeners.remove(listener)
    }

    private fun notifyListeners(id: String, bookmarked: Boolean) {
        val notify = Runnable {
            for (listener in listeners) {
                if (bookmarked) listener.onBookmarkAdded(id) else listener.onBookmarkRemoved(id)
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) notify.run() else mainHandler.post(notify)
    }

    companion object {
        private val instance by lazy { BookmarkManager() }

        fun get(): BookmarkManager = instance
    }
}
