package bookmark

/** Told by [BookmarkManager] when an id is bookmarked or its bookmark is removed. */
interface BookmarkListener {

    fun onBookmarkAdded(id: String) {}

    fun onBookmarkRemoved(id: String) {}
}
