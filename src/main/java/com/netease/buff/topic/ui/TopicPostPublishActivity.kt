/*
 * Runs a screen for writing and publishing a post in a topic, on top of BaseEditActivity, which
 * supplies the edit text, loading view and title and edit bar containers. The chosen pictures,
 * goods, sell orders and the allow-sell-order flag live in PicUploadManager's shared state, which
 * this activity reads and writes. Pickers opened with request codes 1 to 4 report back through
 * onActivityResult. On start it checks the user's store status and offers to restore a draft kept
 * in TopicPostPublishEditSite.saved, re-checking its topic and sell orders over the network first.
 * Publishing uploads pictures, then sends the post; leaving by back or the drawer stores the
 * current work as a draft.
 */
package com.netease.buff.topic.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import qe.AppSession as Session
import com.netease.buff.core.model.ListContainer
import com.netease.buff.core.network.MessageResult
import com.netease.buff.discovery.publish.tool.model.PublishPicItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.response.SellingOrdersStatusResponse
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.model.Topic
import com.netease.buff.topic.model.TopicPostPublishEditSite
import com.netease.buff.topic.network.response.TopicListResponse
import com.netease.buff.topic.network.response.TopicPostPublishResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.netease.buff.databinding.EditBarBinding
import editor.BaseEditActivity
import com.netease.buff.topic.TopicPostEvents
import ui.dialog.DialogBuilderHelper
import ui.dialog.FormEncoder as JsonConverter
import service.PicUploadManager
import app.endpoints.OkResult
import selling.LocalSellingType
import app.market.request.SellingOrdersStatusRequest
import source.PublishSource
import spans.CenteredImageSpan
import app.userCenter.request.StoreStatusRequest
import com.netease.buff.databinding.TitleBarBinding
import topic.request.TopicListRequest
import topic.request.TopicPublishRequest
import topicres.TopicColors
import topicres.TopicDrawables
import topicres.TopicStrings
import topicselector.TopicSelector
import extensions.appendWithSpan
import util.dpToPx
import extensions.getColorCompat
import extensions.hide
import extensions.hideKeyboard
import extensions.launchUI
import utils.selectEnd
import extensions.setOnClickListenerThrottled
import extensions.shake
import extensions.show
import extensions.showKeyboard
import util.startAsync
import utils.tinted
import extensions.toLaunchable

class TopicPostPublishActivity : BaseEditActivity() {

    companion object Launcher {

        /**
         * The topic travels as a JSON string under the "topic" extra, which the lazy topic
         * property at the end of the class parses back.
         */
        fun createIntent(context: Context, topic: Topic?): Intent {
            return Intent(context, TopicPostPublishActivity::class.java).apply {
                putExtra("topic", JsonConverter.toJson(topic))
            }
        }

        /**
         * requestCode is passed unchanged to the launchable, so a caller can ask for a result.
         */
        fun launch(launchable: ActivityLaunchable, topic: Topic? = null, requestCode: Int? = null) {
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, topic), requestCode)
        }

    }

    private lateinit var titleBarBinding: TitleBarBinding

    private lateinit var editBarBinding: EditBarBinding

    /**
     * Set only through updateTitle; publish requires both topicId and topicTitle to be non-null.
     * Both are written to instance state and to drafts.
     */
    private var topicId: String? = null

    private var topicTitle: String? = null

    /**
     * The picture limit, checked before the picture picker opens and reported to the base class
     * through getMaxPicCount.
     */
    private val maxPicCount = 18

    private val sourceType = PublishSource.Type.TOPIC

    private val enabledFlag = true

    /**
     * Starts up to two requests in parallel and awaits both before deciding. The topic lookup runs
     * only if the draft has both an id and a title. The sell order status check runs only if the
     * session may share sell orders and the draft holds some. The loading state is shown only when
     * at least one request started. A topic failure is reported before a sell order failure, and
     * retry reruns this whole method with the same draft.
     */
    fun loadSavedEditSite(savedEditSite: TopicPostPublishEditSite) {
        launchUI {
            val topicJob = if (savedEditSite.topicId != null && savedEditSite.topicTitle != null) {
                startAsync {
                    TopicListRequest(page = 1, pageSize = 1, topicId = savedEditSite.topicId).send()
                }
            } else {
                null
            }
            val sellOrderJob = if (Session.canShareSellOrders() && !savedEditSite.sellOrders.isNullOrEmpty()) {
                startAsync {
                    // The status request takes normal and auction order ids as separate lists, so
                    // the draft's orders are split by selling type.
                    val (auctionOrders, normalOrders) = savedEditSite.sellOrders!!.partition {
                        it.sellingType == LocalSellingType.AUCTION
                    }
                    SellingOrdersStatusRequest(normalOrders.map {
                        it.id
                    }, auctionOrders.map {
                        it.id
                    }).send()
                }
            } else {
                null
            }
            if (topicJob != null || sellOrderJob != null) {
                loadingView.setLoading()
            }
            val topicResult = topicJob?.await()
            val sellOrderResult = sellOrderJob?.await()
            if (topicResult is MessageResult<*>) {
                loadingView.setFailed(topicResult.message)
                loadingView.setOnRetryListener { loadSavedEditSite(savedEditSite) }
            } else if (sellOrderResult is MessageResult<*>) {
                loadingView.setFailed(sellOrderResult.message)
                loadingView.setOnRetryListener { loadSavedEditSite(savedEditSite) }
            } else {
                loadingView.setSuccess()
                // The topic's current setting wins over the one stored with the draft
                val topicResponse = (topicResult as? OkResult<*>)?.data as TopicListResponse?
                val allowSellOrder = topicResponse?.page?.items?.firstOrNull {
                    it.id == savedEditSite.topicId
                }?.allowSellOrder ?: savedEditSite.allowSellOrder
                // Sell orders come back only if their status was fetched and the topic still
                // allows them; otherwise the selection becomes an empty list. Example: the draft
                // holds A, B and C, and the server returns normal ids [A] and auction ids [C]; A
                // and C are restored.
                val sellOrders = if (sellOrderResult != null && allowSellOrder) {
                    val statusResponse = (sellOrderResult as OkResult<*>).data as SellingOrdersStatusResponse
                    val validIds = buildList {
                        addAll(statusResponse.data.sellOrderIds)
                        addAll(statusResponse.data.auctionSellOrderIds)
                    }
                    // Keep only the saved sell orders that are still valid
                    savedEditSite.sellOrders!!.filter { validIds.contains(it.id) }
                } else {
                    emptyList()
                }
                // Without both an id and a title, the title bar keeps what initTitleBar showed.
                if (savedEditSite.topicId != null && savedEditSite.topicTitle != null) {
                    updateTitle(savedEditSite.topicId, savedEditSite.topicTitle)
                }
                savedEditSite.content?.let {
                    editText.setText(it)
                    editText.selectEnd()
                }
                savedEditSite.pictureUris?.let {
                    PicUploadManager.setPics(it)
                }
                savedEditSite.goods?.let {
                    PicUploadManager.setSelectedGoods(it)
                }
                PicUploadManager.setSelectedSellOrders(sellOrders)
                // Changing this flag also drives the collector in initialized(), which shows or
                // hides the add-selling button.
                PicUploadManager.setAllowSellOrder(allowSellOrder)
                launchOnUIDelayed(200L) {
                    editText.showKeyboard()
                }
            }
        }
    }

    /**
     * Topic icon tinted in the placeholder color and sized 12 dp square, shown before the prompt
     * when no topic is chosen. Being lazy, the drawable is loaded on first use only.
     */
    val defaultTitleSpan by lazy {
        val drawable = ResourcesCompat.getDrawable(resources, TopicDrawables.topicIcon, null)!!
        CenteredImageSpan(
            drawable.tinted(getColorCompat(TopicColors.placeholder)),
            resources.dpToPx(12),
            resources.dpToPx(12)
        )
    }

    /**
     * Same 12 dp icon, tinted in the highlight color, shown before the name of a chosen topic.
     */
    private val topicTitleSpan by lazy {
        val drawable = ResourcesCompat.getDrawable(resources, TopicDrawables.topicIcon, null)!!
        CenteredImageSpan(
            drawable.tinted(getColorCompat(TopicColors.highlight)),
            resources.dpToPx(12),
            resources.dpToPx(12)
        )
    }

    /**
     * The container is emptied before inflating, so repeated calls leave one bar. The add-selling
     * button is not shown here; its visibility follows PicUploadManager.allowSellOrder.
     */
    override fun initEditBar() {
        editBarContainer.show()
        editBarContainer.removeAllViews()
        editBarContainer.setBackgroundColor(getColorCompat(TopicColors.editBarBackground))

        editBarBinding = EditBarBinding.inflate(layoutInflater, editBarContainer)

        editBarBinding.addPicture.show()
        editBarBinding.addGoods.show()
        editBarBinding.addEmoji.show()

        editBarBinding.addPicture.setOnClickListenerThrottled {
            // At the limit the picker stays closed and the toast names the count. Example: with 18
            // pictures the message gets "18".
            if (PicUploadManager.pics.value.size >= maxPicCount) {
                toastShort(getString(TopicStrings.pictureLimit, maxPicCount.toString()))
            } else {
                editText.hideKeyboard()
                pickPictures(1)
            }
        }

        editBarBinding.addGoods.setOnClickListenerThrottled {
            // Goods and sell orders are mutually exclusive: goods are blocked while sell orders
            // are both allowed and selected. Otherwise the goods picker opens with request code 3.
            if (PicUploadManager.allowSellOrder.value && PicUploadManager.selectedSellOrders.value.isNotEmpty()) {
                toastShort(getString(TopicStrings.goodsSellingConflict))
            } else {
                editText.hideKeyboard()
                pickGoods(3)
            }
        }

        editBarBinding.addSelling.setOnClickListenerThrottled {
            // Sell orders need session permission and no selected goods; the picker opens with
            // request code 2.
            if (Session.canShareSellOrders()) {
                if (PicUploadManager.selectedGoods.value.isNotEmpty()) {
                    toastShort(getString(TopicStrings.goodsSellingConflict))
                } else {
                    editText.hideKeyboard()
                    pickSellOrders(2)
                }
            } else {
                toastShort(getString(TopicStrings.sellingUnavailable))
            }
        }
    }

    /**
     * Reads the keys written by onSaveInstanceState. A missing allow flag reads as false, as
     * Bundle.getBoolean defaults to false.
     */
    override fun restoreInstanceState(bundle: Bundle) {
        val topicId = bundle.getString("topic id")
        val topicTitle = bundle.getString("topic title")
        PicUploadManager.setAllowSellOrder(bundle.getBoolean("topic allow sell order"))
        updateTitle(topicId, topicTitle)
    }

    /**
     * Stores both fields, then renders the title as a space carrying the icon span, another space,
     * and the text. Only when both values are non-null does the topic name show in the text color;
     * otherwise the placeholder icon and the select-topic prompt are shown. Passing nulls clears
     * the selection.
     */
    fun updateTitle(topicId: String?, topicTitle: String?) {
        this.topicId = topicId
        this.topicTitle = topicTitle
        if (topicId != null && topicTitle != null) {
            titleBarBinding.topicName.setTextColor(getColorCompat(TopicColors.text))
            titleBarBinding.topicName.text = SpannableStringBuilder().apply {
                appendWithSpan(" ", topicTitleSpan)
                appendWithSpan(" ")
                appendWithSpan(topicTitle)
            }
        } else {
            titleBarBinding.topicName.setTextColor(getColorCompat(TopicColors.placeholder))
            titleBarBinding.topicName.text = SpannableStringBuilder().apply {
                appendWithSpan(" ", defaultTitleSpan)
                appendWithSpan(" ")
                appendWithSpan(getString(TopicStrings.selectTopic))
            }
        }
    }

    override fun initTitleBar() {
        titleBarContainer.show()
        titleBarContainer.removeAllViews()
        titleBarBinding = TitleBarBinding.inflate(layoutInflater, titleBarContainer, true)
        // Opens the topic selector with request code 4. The mode adds the allow-selling variant
        // while sell orders are selected, and the choice returns through onActivityResult.
        titleBarBinding.root.setOnClickListenerThrottled {
            editText.hideKeyboard()
            TopicSelector.launch(toLaunchable(), if (PicUploadManager.selectedSellOrders.value.isNotEmpty()) {
                TopicSelector.Mode.PICK_WITH_ALLOW_ADD_SELLING
            } else {
                TopicSelector.Mode.PICK
            }, requestCode = 4)
        }
        // A screen launched with a topic is locked to it: the title cannot be tapped and the end
        // icon is hidden.
        if (topic == null) {
            titleBarBinding.root.isEnabled = true
            titleBarBinding.topicEndIcon.show()
        } else {
            titleBarBinding.root.isEnabled = false
            titleBarBinding.topicEndIcon.hide()
        }
        titleBarBinding.root.isEnabled = topic == null
        // Fields already set take precedence over the launch topic.
        updateTitle(topicId ?: topic?.id, topicTitle ?: topic?.title)
    }

    override fun publish() {
        val content = editText.text.toString()
        val topicId = this.topicId
        val topicTitle = this.topicTitle
        // Whitespace-only content such as "  " counts as empty, so the input shakes and nothing is
        // sent.
        if (topicId == null || topicTitle == null || content.trim().isEmpty()) {
            inputArea.shake()
            toastShort(getString(TopicStrings.topicOrContentMissing))
        } else {
            editText.hideKeyboard()
            uploadPictures {
                // Maps each picture to a URL by its type; emoji and URL items use their own data,
                // local items use their upload state, and items without a URL are dropped.
                val pics = PicUploadManager.pics.value.mapNotNull {
                    when (it.type) {
                        PublishPicItem.Type.EMOJI -> {
                            it.emojiData?.url
                        }
                        PublishPicItem.Type.LOCAL -> {
                            PicUploadManager.uploadStates[it.id]!!.url
                        }
                        PublishPicItem.Type.URL -> {
                            it.urlData?.url
                        }
                        else -> {
                            null
                        }
                    }
                }
                val goodsSelectedItems = PicUploadManager.selectedGoods.value
                // Selected sell orders are sent only while the topic allows them; otherwise an
                // empty list goes out even if some were picked.
                val sellingSelectedItems = if (PicUploadManager.allowSellOrder.value) PicUploadManager.selectedSellOrders.value else listOf()
                launchUI {
                    val result = startAsync {
                        // As in loadSavedEditSite, sell orders are split so auction ids and normal
                        // ids go in separate lists.
                        val sellingSelectedItemsSplit = sellingSelectedItems.partition { it.sellingType == LocalSellingType.AUCTION }
                        val sellingSelectedItemsAuction = sellingSelectedItemsSplit.component1()
                        val sellingSelectedItemsNormal = sellingSelectedItemsSplit.component2()
                        TopicPublishRequest(topicId, content, pics, goodsSelectedItems.map {
                            it.goods.id
                        }, sellingSelectedItemsNormal.map {
                            it.id
                        }, sellingSelectedItemsAuction.map {
                            it.id
                        }).send()
                    }.await()
                    // The publishing state is reset whatever the outcome.
                    setPublishing(false)
                    // On failure the server message is shown and the screen stays open with its
                    // content. On success, shared state and the saved draft are cleared and the
                    // screen closes.
                    if (result is MessageResult<*>) {
                        toastShort(result.message)
                    } else if (result is OkResult<*>) {
                        toastShort(getString(TopicStrings.publishSuccess))
                        PicUploadManager.clear()
                        val response = result.data as TopicPostPublishResponse
                        val data = response.data
                        val post = response.post
                        // With no post in the response, no event is raised, but the screen still
                        // closes.
                        if (post != null) {
                            val buffPost = post.toBuffTopicPost()
                            // The post is filled with the topic, goods, user and order info from
                            // the response before listeners see it.
                            BuffTopicPost.bindInfo(buffPost, data.topicInfo, data.goodsInfos, data.userInfos, data.sellOrderInfos, data.auctionOrderInfos)
                            TopicPostEvents.onPublished(buffPost)
                        }
                        TopicPostPublishEditSite.saved = null
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Closes the screen when the current user is missing or has a blank id. Otherwise it waits for
     * the store status request, marks loading as done and continues in initialized().
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onInitialized() {
        launchUI {
            loadingView.setLoading()
            val user = Session.currentUser()
            val userId = user?.id
            if (userId.isNullOrBlank()) {
                finish()
                return@launchUI
            }
            startAsync {
                StoreStatusRequest(userId).send()
            }.await()
            loadingView.setSuccess()
            initialized()
        }
    }

    private fun initialized() {
        val savedEditSite = TopicPostPublishEditSite.saved
        // Offer to restore a saved draft unless it belongs to another topic
        if (savedEditSite != null && (topic == null || (savedEditSite.topicId == topic!!.id && savedEditSite.topicTitle == topic!!.title))) {
            DialogBuilderHelper.builder(this)
                .setMessage(getString(TopicStrings.restoreDraftMessage))
                .setPositiveButton(TopicStrings.restoreDraft) { _, _ ->
                    TopicPostPublishEditSite.saved = null
                    loadSavedEditSite(savedEditSite)
                }
                .setNegativeButton(TopicStrings.discardDraft) { _, _ ->
                    TopicPostPublishEditSite.saved = null
                    launchOnUIDelayed(200L) {
                        editText.showKeyboard()
                    }
                }
                .setCancelable(false)
                .show()
        }
        // Leaving through the drawer saves a draft, just as back does.
        toolbar.setOnDrawerClickListener {
            editText.hideKeyboard()
            saveEditSite()
            finish()
        }
        launchUI {
            // collect keeps running for as long as the coroutine lives, so every later flag change
            // updates the button.
            PicUploadManager.allowSellOrder.collect { allowSellOrder ->
                if (allowSellOrder) {
                    editBarBinding.addSelling.show()
                } else {
                    editBarBinding.addSelling.hide()
                }
            }
        }
        // Runs after the collector starts. With no launch topic the flag is true; a restored draft
        // or a topic pick can change it later.
        PicUploadManager.setAllowSellOrder(topic?.allowSellOrder ?: true)
    }

    override fun getEnabledFlag(): Boolean {
        return enabledFlag
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen comes back to the foreground, including after a picker closes.
        PicUploadManager.refresh()
    }

    override fun getEmojiButton(): ImageView {
        return editBarBinding.addEmoji
    }

    override fun getMaxPicCount(): Int {
        return maxPicCount
    }

    override fun getSourceType(): PublishSource.Type {
        return sourceType
    }

    override fun onBackPressed() {
        // Saves the draft before the default back handling closes the screen.
        saveEditSite()
        super.onBackPressed()
    }

    fun saveEditSite() {
        val content = editText.text.toString()
        val pics = PicUploadManager.pics.value
        val goodsSelectedItems = PicUploadManager.selectedGoods.value
        val sellingSelectedItems = PicUploadManager.selectedSellOrders.value

        // When text, pictures, goods and sell orders are all empty, saved becomes null and any
        // earlier draft is erased.
        val site = if (content.trim().isEmpty() && pics.isEmpty() && goodsSelectedItems.isEmpty() && sellingSelectedItems.isEmpty()) {
            null
        } else {
            // The lists are copied so the draft holds its own lists, apart from the ones in shared
            // state.
            val savePics = pics.toList()
            val saveGoodsSelected = goodsSelectedItems.toList()
            val saveSellingSelected = sellingSelectedItems.toList()
            TopicPostPublishEditSite(topicId, topicTitle, content, savePics, saveGoodsSelected, PicUploadManager.allowSellOrder.value, saveSellingSelected)
        }
        TopicPostPublishEditSite.saved = site
    }

    /**
     * Request codes match the pickers: 1 pictures, 2 sell orders, 3 goods, 4 topic. Cancelled
     * results and results without data are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    onPicturesPicked(data)
                }
            }
            2 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The extra holds a JSON list container whose items are JSON strings. Items
                    // that fail to parse are dropped, and a container that fails to parse gives an
                    // empty list, which clears the selection.
                    val container = JsonConverter.parser.fromJson(data.getStringExtra("selling selector items") ?: "", ListContainer::class.java, false, false)
                    val sellOrders = if (container != null) {
                        (container.items as Iterable<String>).mapNotNull {
                            JsonConverter.parser.fromJson(it, SellOrder::class.java, false, false)
                        }
                    } else {
                        emptyList()
                    }
                    PicUploadManager.setSelectedSellOrders(sellOrders)
                }
            }
            3 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Same format as the sell order result, with each item parsed as a selected
                    // goods entry.
                    val container = JsonConverter.parser.fromJson(data.getStringExtra("goods selector items") ?: "", ListContainer::class.java, false, false)
                    val goods = if (container != null) {
                        (container.items as Iterable<String>).mapNotNull {
                            JsonConverter.parser.fromJson(it, com.netease.buff.discovery.publish.tool.model.SelectedGoodsItem::class.java, false, false)
                        }
                    } else {
                        emptyList()
                    }
                    PicUploadManager.setSelectedGoods(goods)
                }
            }
            4 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val topicId = data.getStringExtra("topic id")
                    val topicTitle = data.getStringExtra("topic title")
                    // A missing allow flag defaults to true here. A missing id or title falls back
                    // to the select-topic prompt.
                    PicUploadManager.setAllowSellOrder(data.getBooleanExtra("topic allow sell order", true))
                    updateTitle(topicId, topicTitle)
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keys match those read in restoreInstanceState.
        outState.putString("topic id", topicId)
        outState.putString("topic title", topicTitle)
        outState.putBoolean("topic allow sell order", PicUploadManager.allowSellOrder.value)
        super.onSaveInstanceState(outState)
    }

    /**
     * Parsed once, on first access, from the "topic" extra; without that extra the value is null.
     */
    val topic: Topic? by lazy {
        intent.getStringExtra("topic")?.let {
            JsonConverter.parser.fromJson(it, Topic::class.java, false, false)
        }
    }

}
