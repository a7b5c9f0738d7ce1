package news

import app.listing.router.Dota2WikiNavigator
import app.listing.router.GoodsRouter
import app.listing.router.MatchNavigator
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.model.jumper.DiscoveryParams
import com.netease.buff.discovery.finder.ui.activity.DiscoverySearchActivity
import com.netease.buff.news.ui.activity.column.ColumnThemeListFragment
import router.TopicRouter
import com.netease.buff.usershow.RecommendUserShowFragment
import extensions.setOnClick
import extensions.show
import ui.dialog.FormEncoder
import com.netease.buff.core.activity.tabs.findFragmentByItemId
import video.VideoListFragment

/**
 * The discovery tab of the main screen: the channels that the app config names for the current
 * game (`discovery_tab_config`), one page each: the feed (news), topics, videos, player shows,
 * matches, columns and the wiki. The toolbar's search icon searches the feed.
 */
class NewsFragment : AbstractTabsFragment() {

    companion object {
        fun newInstance() = NewsFragment()
    }

    override val allowGoTop: Boolean = true

    /** A main tab, as the inventory and store tabs: no back arrow in its toolbar. */
    override val toolbarIconMode: Int = 0

    /** The channels of the current game, in page order; a page's id is its channel's ordinal. */
    private var channels = emptyList<DiscoveryParams.ChannelType>()

    /** A user show the player-show list is to scroll to once loaded; the list clears it after trying. */
    var pendingUserShowId: String? = null

    /** The channel asked for by [showDiscovery] before the pages were ready. */
    private var pendingChannel: String? = null

    private fun currentChannels(): List<DiscoveryParams.ChannelType> =
        PersistentConfig.appConfigOrDefault.appDataConfig.discoveryTabConfig[PersistentConfig.currentGame].orEmpty()
            .mapNotNull { value -> DiscoveryParams.ChannelType.values().firstOrNull { it.value == value } }

    override fun createOrFindPagesInfo(): List<TabPage> = currentChannels().also { channels = it }.map { channel ->
        val id = channel.ordinal.toLong()
        val fragment = childFragmentManager.findFragmentByItemId(viewViewPager, id) ?: when (channel) {
            DiscoveryParams.ChannelType.NEWS -> GoodsRouter.newFinderFragment(showBanner = true)
            DiscoveryParams.ChannelType.WIKI -> Dota2WikiNavigator.createWikiFragment()
            DiscoveryParams.ChannelType.USERSHOW -> RecommendUserShowFragment.create()
            DiscoveryParams.ChannelType.MATCH -> MatchNavigator.createMatchFragment()
            DiscoveryParams.ChannelType.COLUMN -> ColumnThemeListFragment()
            DiscoveryParams.ChannelType.VIDEO -> VideoListFragment.newInstance(null, true)
            DiscoveryParams.ChannelType.TOPIC -> TopicRouter.topicList(TopicRouter.TopicListMode.LIST, null)
        }
        val title = when (channel) {
            DiscoveryParams.ChannelType.NEWS -> getString(R.string.discovery_channel_news)
            DiscoveryParams.ChannelType.WIKI -> getString(R.string.discovery_channel_wiki)
            DiscoveryParams.ChannelType.USERSHOW -> getString(R.string.userShow_listTitle)
            DiscoveryParams.ChannelType.MATCH -> getString(R.string.discovery_channel_match)
            DiscoveryParams.ChannelType.COLUMN -> getString(R.string.discovery_channel_column)
            DiscoveryParams.ChannelType.VIDEO -> getString(R.string.discovery_channel_video)
            DiscoveryParams.ChannelType.TOPIC -> getString(R.string.topic_title)
        }
        TabPage(fragment, title, id)
    }

    override fun onLazyInit() {
        super.onLazyInit()
        viewToolbarIcon1.apply {
            setImageResource(R.drawable.ic_discovery_search)
            contentDescription = getString(R.string.discovery_search)
            setOnClick { DiscoverySearchActivity.launch(this@NewsFragment) }
            show()
        }
    }

    /** Another game has other channels: the pages follow, the shown channel stays where the new game has it. */
    override fun onGameSwitched() {
        super.onGameSwitched()
        val shownId = adapter.pages.getOrNull(viewViewPager.currentItem)?.id
        val pages = createOrFindPagesInfo()
        if (adapter.pages.map { it.id } == pages.map { it.id }) {
            return
        }
        adapter.setPages(pages)
        pages.indexOfFirst { it.id == shownId }.takeIf { it >= 0 }?.let { viewViewPager.currentItem = it }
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
