package bookmark

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app-wide bookmark state: which ids are bookmarked, as the server's data last said
 * ([updateState]) or the user last set ([setBookmarked]). Listeners hear of every change, on the
 * main thread.
 */
class BookmarkManager private constructor() {

    private val bookmarked: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())

    private val listeners = CopyOnWriteArrayList<BookmarkListener>()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun isBookmarked(id: String): Boolean = id in bookmarked

    /**
     * Sets [id]'s state; listeners are told when it changed. [syncToServer] marks a change the
     * user made (as opposed to one read from the server's data).
     */
    @Suppress("UNUSED_PARAMETER")
    fun setBookmarked(id: String, bookmarked: Boolean, syncToServer: Boolean) {
        val changed = if (bookmarked) this.bookmarked.add(id) else this.bookmarked.remove(id)
        if (changed) {
            notifyListeners(id, bookmarked)
        }
    }

    /**
     * Records the state the server's data gives for [id]; listeners are told only when [notify]
     * is set and it changed.
     */
    fun updateState(id: String, bookmarked: Boolean, notify: Boolean) {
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
