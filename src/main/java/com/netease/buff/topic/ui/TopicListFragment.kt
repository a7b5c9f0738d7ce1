/*
 * Shows a paged list of topics for a game. Each row either opens the topic's detail or returns the
 * tapped topic to the caller, depending on mode. The "_arg" arguments supply the mode, the game
 * and an original search text. searchText starts from that text, performSearch replaces it and
 * reloads, and performRequest sends the current value with every page. In the sell-allowing pick
 * mode, parseResponse drops non-sellable topics before the base parsing. A picked result coming
 * back from the search screen is forwarded as this activity's own result.
 */
package com.netease.buff.topic.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.topic.model.Topic
import com.netease.buff.topic.network.response.TopicListResponse
import com.netease.buff.databinding.TopicItemBinding
import decoration.CoverStyle
import delegates.fragmentProperty
import features.AppFeatureFlags
import image.BannerImageCallback
import app.endpoints.OkResult
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import topic.request.TopicListRequest
import res.AuditTypeRes
import res.IconRes
import router.TopicRouter
import sort.TopicSort
import ui.dialog.HighlightTextFormatter
import ui.dialog.ImageUrlResolver
import extensions.drawable
import extensions.drawableOrNull
import extensions.hide
import util.layoutInflater
import extensions.loadDrawable
import extensions.loadImage
import util.setClickAction
import extensions.show

/**
 * 话题列表Fragment
 */
@Keep
class TopicListFragment : ListFragment() {

    /**
     * The !! throws when the "_arg" argument is missing or is not a TopicListArgs.
     */
    private val args by fragmentProperty {
        (requireArguments().getSerializable("_arg") as? TopicRouter.TopicListArgs)!!
    }

    val mode by fragmentProperty {
        args.mode
    }

    val initGame by fragmentProperty {
        args.initGame
    }

    private val originSearchText by fragmentProperty {
        args.originSearchText
    }

    override val titleTextResId: Int
        get() = AuditTypeRes.titleText

    override val emptyTextResId: Int
        get() = AuditTypeRes.emptyText

    override val endedTextResId: Int
        get() = AuditTypeRes.endedText

    /**
     * The toolbar is shown only when the original search text is null or empty.
     */
    override val hasToolbar: Boolean
        get() = originSearchText.isNullOrEmpty()

    override val multiPage: Boolean = true

    override val hasNavBar: Boolean = true

    override val style: ListStyle = ListStyle.LIST

    override val monitorGameSwitch: Boolean = true

    override val hasSearchBar: Boolean = false

    /**
     * Holds the text sent with each page request. It is null until onViewCreated copies in the
     * original text, and null is passed through to the request as is.
     */
    private var searchText: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A channel of the discovery tab's pager (a page of another fragment) keeps its toolbar for the topic search,
        // without the back arrow, which would close the main screen.
        if (parentFragment != null) viewToolbar.setIcon(0)
        // Seeds the current search from the arguments. Later, performSearch can overwrite it.
        searchText = originSearchText
        viewToolbarIcon1.apply {
            // When topic search is disabled, the icon is hidden and gets no click action.
            if(AppFeatureFlags.enableTopicSearch()){
                setImageResource(IconRes.toolbarIcon)
                setClickAction {
                    AppFeatureFlags.requireLogin(buffActivity){
                        // Starts the search screen with ACTIVITY_PICK_SEARCH_TOPIC, so its result
                        // arrives in onActivityResult below. The launch is made from inside the
                        // requireLogin block.
                        TopicListSearchActivity.launch(this@TopicListFragment,mode, initGame, ACTIVITY_PICK_SEARCH_TOPIC)
                    }
                }
                show()
            }else{
                hide()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            ACTIVITY_PICK_SEARCH_TOPIC ->{
                // A cancelled result, or one without data, is ignored and this screen stays open.
                if(resultCode != Activity.RESULT_OK || data == null) return
                // Passes the search screen's intent on unchanged as this activity's result and
                // then finishes. A pick made in search therefore also closes this list.
                buffActivity.setResult(Activity.RESULT_OK,data)
                buffActivity.finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // Example: if the page holds three topics with allowSellOrder true, false and true,
        // removeAll leaves two. The cast throws if the data is not a TopicListResponse.
        if(mode == TopicRouter.TopicListMode.PICK_WITH_ALLOW_ADD_SELLING){
            (result.data as TopicListResponse).data.list.removeAll(NonSellableTopicFilter)
        }
        return super.parseResponse(result)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        // Every page request carries the current searchText, so after performSearch each page uses
        // the new text.
        return TopicListRequest(initGame, startPage, pageSize, searchText = searchText).execute()
    }

    fun performSearch(newSearchText:String){
        searchText = newSearchText
        // reload is called only after the new text is stored, so the requests it causes see that
        // text.
        reload()
    }

    /**
     * The detail callback launches TopicDetailActivity with the topic id and object. Only LIST
     * mode rows use it.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): TopicViewHolder {
        return TopicViewHolder(
            TopicItemBinding.inflate(parent.layoutInflater, parent, false),
            buffActivity,
            mode
        ) { topic ->
            TopicDetailActivity.launch(buffActivity, topic.id, topic)
        }
    }

    class TopicViewHolder(val binding: TopicItemBinding,
                          val activity: BuffActivity,
                          private val mode:TopicRouter.TopicListMode,
                          private val launchTopicDetail: ((Topic) -> Unit)?) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<Topic> {

        init {
            // Clips the cover's drawing to the view's outline, which CoverStyle is then applied
            // to.
            binding.cover.clipToOutline = true
            CoverStyle.apply(binding.cover)

            // The listener is set once but reads the lateinit topic, so it relies on bind having
            // run before any click. Otherwise the access throws.
            binding.root.setClickAction {
                when(mode){
                    TopicRouter.TopicListMode.PICK,
                    TopicRouter.TopicListMode.PICK_WITH_ALLOW_ADD_SELLING -> {
                        // Both pick modes return these three extras, which the caller reads by the
                        // same keys.
                        activity.setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("topic id",topic.id)
                            putExtra("topic title",topic.title)
                            putExtra("topic allow sell order",topic.allowSellOrder)
                        })
                        activity.finish()
                    }
                    // A null callback makes the tap do nothing.
                    TopicRouter.TopicListMode.LIST -> launchTopicDetail?.invoke(topic)
                    else -> Unit
                }
            }
        }

        private lateinit var topic: Topic

        override fun bind(dataPosition: Int, item: Topic) {
            // This is stored for the click listener, because a recycled holder must act on its
            // newest item.
            topic = item

            // A null coverUrl passes null to loadImage, with the placeholder drawable supplied as
            // the callback.
            binding.cover.loadImage(item.coverUrl?.let { ImageUrlResolver.resolve(it) }, placeholder = BannerImageCallback(binding.cover.drawable(IconRes.coverPlaceholder)))

            binding.title.text = item.title

            binding.subtitle.text = item.subtitle

            binding.primaryCount.text = binding.root.context.getString(R.string.topic_posts_count, HighlightTextFormatter.formatHighlightText(item.primaryCount))

            binding.secondaryCount.text = binding.root.context.getString(R.string.topic_likes_count, HighlightTextFormatter.formatHighlightText(item.secondaryCount))
            // Looks up the TopicSort whose value equals sortValue. A null or unmatched value gives
            // null.
            val sortType = item.sortValue?.let { TopicSort.values().find { it.value == item.sortValue } }
            // Example: a sortValue equal to TopicSort.NEW's value gives the new tag. Any other
            // value gives 0, which is then passed to drawableOrNull.
            val tag = when(sortType){
                TopicSort.NEW ->{
                    IconRes.newTag
                }
                TopicSort.HOT ->{
                    IconRes.hotTag
                }
                else -> 0
            }.let { binding.root.drawableOrNull(it) }
            // The tag is hidden whenever no drawable resolves, so a recycled row never keeps a
            // previous item's tag.
            if(tag != null){
                binding.tag.show()
                binding.tag.setImageDrawable(tag)
            }else{
                binding.tag.hide()
            }
        }

    }

    companion object {
        /**
         * This request code links the search launch in onViewCreated to its branch in
         * onActivityResult.
         */
        private const val ACTIVITY_PICK_SEARCH_TOPIC = 1
    }
}
