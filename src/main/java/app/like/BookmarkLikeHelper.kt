/*
 * Keeps one on/off state per id in a bookmark manager, a LikeManager like type, or both. Writes go
 * to each backend present and reads prefer the bookmark manager. observeUpdates routes changes
 * from either backend into one callback until release removes its listeners.
 */
package app.like

import app.like.LikeManager.LikeType
import bookmark.BookmarkListener as BookmarkObserver
import bookmark.BookmarkManager as LiveDataUtils

class BookmarkLikeHelper {
    private val bookmarkManager: LiveDataUtils?
    private val likeType: LikeType?
    private var bookmarkListener: BookmarkObserver? = null
    private var likeListener: LikeListener? = null

    /**
     * Either argument may be null; with both null, isBookmarked always returns false and
     * setBookmarked does nothing.
     */
    constructor(bookmarkManager: LiveDataUtils?, likeType: LikeType?) {
        this.bookmarkManager = bookmarkManager
        this.likeType = likeType
    }

    constructor(bookmarkManager: LiveDataUtils) : this(bookmarkManager, null)

    constructor(likeType: LikeType) : this(null, likeType)

    fun release() {
        bookmarkListener?.let { bookmarkManager?.removeListener(it) }
        likeListener?.let { LikeManager.unregisterListener(it) }
        bookmarkListener = null
        likeListener = null
    }

    /**
     * A non-null answer from the bookmark manager wins; only without one is the like for this type
     * looked up, and an id with no stored like ends as false.
     */
    fun isBookmarked(id: String): Boolean {
        return bookmarkManager?.isBookmarked(id)
            ?: likeType?.let { LikeManager.getLike(it, id)?.isLiked }
            ?: false
    }

    /**
     * count only reaches LikeManager; the bookmark manager gets just the flag and the sync choice.
     */
    fun setBookmarked(id: String, bookmarked: Boolean, count: Long? = null, syncToServer: Boolean = false) {
        bookmarkManager?.setBookmarked(id, bookmarked, syncToServer)
        likeType?.let {
            LikeManager.setLiked(type = it, id = id, liked = bookmarked, likeCount = count, syncToServer = syncToServer)
        }
    }

    fun observeUpdates(onUpdate: (String) -> Unit) {
        // Dropping earlier listeners first keeps repeated calls from stacking registrations and
        // firing onUpdate twice per change.
        release()
        bookmarkManager?.let { bookmarkManager ->
            BookmarkListener(onUpdate).let { listener ->
                bookmarkListener = listener
                bookmarkManager.addListener(listener)
            }
        }
        likeType?.let {
            object : LikeListener {
                override fun onLikeChanged(
                    type: LikeType,
                    id: String,
                    liked: Boolean,
                    likeCount: Long,
                    likedOld: Boolean?
                ) {
                    // The LikeManager listener hears every like type, so events of other types are
                    // filtered out here.
                    if (type == likeType) onUpdate(id)
                }
            }.let { listener ->
                likeListener = listener
                LikeManager.registerListener(listener)
            }
        }
    }

    class BookmarkListener(
        private val onUpdate: (String) -> Unit,
    ) : BookmarkObserver {
        override fun onBookmarkAdded(id: String) {
            onUpdate(id)
        }

        override fun onBookmarkRemoved(id: String) {
            onUpdate(id)
        }
    }
}
