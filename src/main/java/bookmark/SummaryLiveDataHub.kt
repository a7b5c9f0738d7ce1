package bookmark

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The counts of the user's bookmarks by kind (user shows, sell orders, buy orders, articles,
 * sellers), as the bookmark pages last loaded them. Which ids are bookmarked is kept by
 * [BookmarkManager].
 */
object SummaryLiveDataHub {

    /** The bookmarks of one kind. */
    class Summary {
        private val countData = MutableLiveData<Int>()

        /** How many bookmarks of this kind the user has. */
        val count: LiveData<Int> get() = countData

        fun updateCount(count: Int) {
            countData.postValue(count)
        }

        /** Records that [id] is (or is no longer) bookmarked, as loaded from the server. */
        fun setBookmarked(id: String, bookmarked: Boolean) {
            BookmarkManager.get().updateState(id, bookmarked, true)
        }
    }

    private val userShows = Summary()
    private val sellOrders = Summary()
    private val buyOrders = Summary()
    private val articles = Summary()
    private val sellers = Summary()

    fun userShowBookmarks(): Summary = userShows

    fun sellOrderBookmarks(): Summary = sellOrders

    fun buyOrderBookmarks(): Summary = buyOrders

    fun articleBookmarks(): Summary = articles

    fun sellerBookmarks(): Summary = sellers
}
