package news

import com.netease.buff.R
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.model.jumper.DiscoveryParams
import router.TopicRouter
import com.netease.buff.usershow.RecommendUserShowFragment
import ui.dialog.FormEncoder
import com.netease.buff.core.activity.tabs.findFragmentByItemId

/**
 * The discovery tab of the main screen: the feeds of the discovery channels, one page each
 * (topic posts, player shows).
 */
class NewsFragment : AbstractTabsFragment() {

    companion object {
        fun newInstance() = NewsFragment()
    }

    override val allowGoTop: Boolean = true

    /** The channel of each page, in page order; a page's id is its index here. */
    private val channels = listOf(DiscoveryParams.ChannelType.TOPIC, DiscoveryParams.ChannelType.USERSHOW)

    /** A user show the player-show list is to scroll to once loaded; the list clears it after trying. */
    var pendingUserShowId: String? = null

    /** The channel asked for by [showDiscovery] before the pages were ready. */
    private var pendingChannel: String? = null

    override fun createOrFindPagesInfo(): List<TabPage> = channels.mapIndexed { index, channel ->
        val id = index.toLong()
        val fragment = childFragmentManager.findFragmentByItemId(viewViewPager, id) ?: when (channel) {
            DiscoveryParams.ChannelType.USERSHOW -> RecommendUserShowFragment.create()
            else -> TopicRouter.topicList(TopicRouter.TopicListMode.LIST, null)
        }
        val title = when (channel) {
            DiscoveryParams.ChannelType.USERSHOW -> getString(R.string.userShow_listTitle)
            else -> getString(R.string.topic_title)
        }
        TabPage(fragment, title, id)
    }

    /**
     * Shows the channel that the discovery link's [params] (a [DiscoveryParams] in JSON) name in
     * its `tab`; other params leave the page as it is.
     */
    fun showDiscovery(params: String?) {
        val discoveryParams = params?.let { FormEncoder.fromJson(it, DiscoveryParams::class.java) as? DiscoveryParams }
        pendingChannel = discoveryParams?.tab ?: return
        if (binding != null) {
            selectPendingChannel()
        }
    }

    /**
     * Brings the player-show page to the front; its list has already narrowed itself to [tagId].
     */
    fun jumpToHottestPage(@Suppress("UNUSED_PARAMETER") tagId: String?) {
        val index = channels.indexOf(DiscoveryParams.ChannelType.USERSHOW)
        if (binding != null && index >= 0) {
            viewViewPager.currentItem = index
        }
    }

    override fun onInitialized() {
        super.onInitialized()
        selectPendingChannel()
    }

    private fun selectPendingChannel() {
        val channel = pendingChannel ?: return
        val index = channels.indexOfFirst { it.value == channel }
        if (index < 0) {
            pendingChannel = null
            return
        }
        viewViewPager.post {
            if (binding != null && index < adapter.pages.size) {
                viewViewPager.currentItem = index
                pendingChannel = null
            }
        }
    }
}
