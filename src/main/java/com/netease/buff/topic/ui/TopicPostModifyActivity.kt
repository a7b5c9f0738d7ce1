/*
 * An editor screen for changing an existing topic post, built on PostEditorActivity. The post
 * arrives encoded in the launching intent and is decoded lazily. onInitialized checks the user's
 * steamId and awaits a store status request, then copies the post into the editor and into the
 * shared PicUploadManager state. The edit bar buttons open selectors with request codes 1, 3 and
 * 2, and onActivityResult writes their results back into PicUploadManager. publish reads that same
 * state and sends a TopicPostPublishRequest; on success it clears the manager, broadcasts the
 * updated post and finishes.
 */
package com.netease.buff.topic.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.ListContainer
import com.netease.buff.core.network.MessageResult
import com.netease.buff.discovery.publish.tool.model.PublishPicItem
import com.netease.buff.discovery.publish.tool.model.SelectedGoodsItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.news.model.NewsPicture
import com.netease.buff.topic.model.BuffTopicPost
import com.netease.buff.topic.model.TopicPostPublishEditSite
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.FormEncoder
import com.netease.buff.databinding.PostEditBarBinding
import editor.PostEditorActivity
import com.netease.buff.topic.TopicPostEvents
import kotlinx.coroutines.async
import extensions.colorCompat
import util.dpToPx
import extensions.focusAndShowKeyboard
import extensions.hide
import extensions.hideKeyboard
import kotlinx.coroutines.launch
import extensions.resetLayout
import extensions.setClick
import extensions.setEditable
import extensions.show
import extensions.tint
import extensions.appendWithSpan as appendSpan
import com.netease.buff.R
import app.endpoints.OkResult
import selling.LocalSellingType
import service.PicUploadManager
import spans.TitleSpan
import com.netease.buff.databinding.TitleBarBinding
import topic.request.TopicPostPublishRequest
import upload.LocalUpload.LocalUploadTopicType
import app.userCenter.request.StoreStatusRequest

class TopicPostModifyActivity : PostEditorActivity() {

    companion object {

        /**
         * The post is encoded under the "topic post" extra, and the post property decodes that
         * same key, so the two must stay in step.
         */
        fun createIntent(context: Context, topicPost: BuffTopicPost): Intent = Intent(context, TopicPostModifyActivity::class.java).also {
            it.putExtra("topic post", FormEncoder.encode(topicPost))
        }

        fun launch(launchable: ActivityLaunchable, topicPost: BuffTopicPost, requestCode: Int? = null) {
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, topicPost), requestCode)
        }
    }

    /**
     * Assigned only in setupEditBar. emojiButton reads it, so calling that earlier throws the
     * lateinit exception.
     */
    private lateinit var editBarBinding: PostEditBarBinding

    /**
     * Checked against the size of PicUploadManager.pics before the picture picker opens.
     */
    private val pictureLimit: Int = 18

    private val topicType: LocalUploadTopicType = LocalUploadTopicType.TOPIC

    override val showTitleBar: Boolean = true

    /**
     * Both non-null assertions mean a missing extra or a failed decode throws on first access, not
     * at launch.
     */
    private val post: BuffTopicPost by lazy { FormEncoder.json().fromJson(intent.getStringExtra("topic post")!!, BuffTopicPost::class.java, false, false)!! }

    /**
     * With a related topic, this is true only when that topic's allowSellOrder is true. Without
     * one, it is true when sellOrderIds is non-empty. A null in either path gives false. It
     * decides whether the selling button shows and sets allowSellOrder in fillFromPost.
     */
    private val hasContent: Boolean by lazy { if (post.relatedTopic != null) post.relatedTopic?.allowSellOrder ?: false else post.sellOrderIds?.isNotEmpty() ?: false }

    private val titleSpan: TitleSpan by lazy {
        // The topic icon is tinted and given a 12dp square size before being wrapped in the span
        // that precedes the title.
        val iconDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_feed_topic, null)!!.tint(colorCompat(R.color.tint))
        val iconWidth = resources.dpToPx(12)
        val iconHeight = resources.dpToPx(12)
        TitleSpan(iconDrawable, iconWidth, iconHeight)
    }

    override fun emojiButton(): ImageView = editBarBinding.addEmoji

    override fun pictureLimit(): Int = pictureLimit

    override fun topicTypeOf(): LocalUploadTopicType = topicType

    override fun setupEditBar() {
        editBarContainer.show()
        // Clearing the container first keeps repeated calls from stacking several inflated bars.
        editBarContainer.removeAllViews()
        editBarContainer.setBackgroundColor(colorCompat(R.color.background))
        editBarBinding = PostEditBarBinding.inflate(layoutInflater, editBarContainer)
        editBarBinding.addPicture.show()
        editBarBinding.addGoods.show()
        editBarBinding.addEmoji.show()
        editBarBinding.addPicture.setClick {
            // With 18 pictures already present, 18 >= 18 shows the limit toast instead of opening
            // the picker.
            if (PicUploadManager.pics.value.size >= pictureLimit()) {
                toastShort(getString(R.string.pic_limit_info_fmt, pictureLimit().toString()))
            } else {
                hideKeyboard(editText)
                openPictureSelector(1)
            }
        }
        editBarBinding.addGoods.setClick {
            // Goods and sell orders exclude each other. Goods are blocked only when sell orders
            // are allowed and one is already chosen, and the selling button below is blocked when
            // goods are chosen.
            if (PicUploadManager.allowSellOrder.value && PicUploadManager.selectedSellOrders.value.isNotEmpty()) {
                toastShort(getString(R.string.only_one_order_selected_info))
            } else {
                hideKeyboard(editText)
                openGoodsSelector(3)
            }
        }
        if (hasContent) {
            editBarBinding.addSelling.show()
            editBarBinding.addSelling.setClick {
                // When the store is offline, the selling selector is never opened and a toast is
                // shown instead.
                if (PersistentConfig.storeOnline) {
                    if (PicUploadManager.selectedGoods.value.isNotEmpty()) {
                        toastShort(getString(R.string.only_one_order_selected_info))
                    } else {
                        hideKeyboard(editText)
                        openSellingSelector(2)
                    }
                } else {
                    toastShort(getString(R.string.store_goods_unavailable_info))
                }
            }
        } else {
            editBarBinding.addSelling.hide()
        }
    }

    override fun initTitleBar() {
        // Without a related topic there is no title to show, so the screen closes. The return
        // skips the inflation that would dereference relatedTopic.
        if (post.relatedTopic == null) {
            finish()
            return
        }
        titleBarContainer.show()
        titleBarContainer.removeAllViews()
        val titleBar = TitleBarBinding.inflate(layoutInflater, titleBarContainer, true)
        titleBar.title.setTextColor(colorCompat(R.color.titleText))
        titleBar.title.text = SpannableStringBuilder().apply {
            // The single space carries the icon span, the next space separates the icon from the
            // title text.
            appendSpan(" ", titleSpan)
            appendSpan(" ")
            appendSpan(post.relatedTopic!!.title)
        }
    }

    override fun publish() {
        val summary = editText.text.toString()
        // Only a truly empty summary is rejected. A summary made only of spaces passes and is
        // sent.
        if (summary.isEmpty()) {
            contentLayout.resetLayout()
            toastShort(getString(R.string.topic_post_empty_summary_info))
            return
        }
        hideKeyboard(editText)
        runPublish {
            // A LOCAL picture with no entry in uploadStates throws here. A null url or null type
            // is dropped by mapNotNull.
            val localResources = PicUploadManager.pics.value.mapNotNull { item ->
                when (item.type) {
                    PublishPicItem.Type.LOCAL -> PicUploadManager.uploadStates[item.id]!!.url
                    PublishPicItem.Type.URL -> item.urlData?.url
                    PublishPicItem.Type.EMOJI -> item.emojiData?.url
                    null -> null
                }
            }
            val localGoodsItems = PicUploadManager.selectedGoods.value
            // When sell orders are not allowed, an empty list is sent even if orders are still
            // selected.
            val localOrderItems = if (PicUploadManager.allowSellOrder.value) PicUploadManager.selectedSellOrders.value else listOf()
            launch {
                async {
                    // Auction orders are sent apart from the regular sell orders
                    val (filterOrderItems, filterNormalOrderItems) = localOrderItems.partition { it.sellingType == LocalSellingType.AUCTION }
                    // partition returns the auction orders first, so their IDs go in the last
                    // argument and the remaining orders go in the one before it. post.content is
                    // sent unchanged from the original post.
                    TopicPostPublishRequest(
                            post.content,
                            summary,
                            localResources,
                            localGoodsItems.map { it.goods.id },
                            filterNormalOrderItems.map { it.id },
                            filterOrderItems.map { it.id }
                    ).send()
                }.await().let { result ->
                    setPublishing(false)
                    // Publishing is reset before the branch, so every result reenables the editor.
                    // A MessageResult shows its message and keeps the screen open. A result of
                    // another type has no branch here.
                    when (result) {
                        is MessageResult<*> -> toastShort(result.message)
                        is OkResult -> {
                            toastShort(getString(R.string.topic_post_publish_success))
                            // Shared upload state is cleared before finishing, so the next editor
                            // does not inherit these pictures or orders.
                            PicUploadManager.clear()
                            result.data.let {
                                // The returned post gets its topic, goods, user and order info
                                // attached before listeners receive it. If conversion gives null,
                                // no event is sent but the screen still finishes.
                                it.post?.toBuffTopicPost()?.let { post ->
                                    BuffTopicPost.bindInfo(post, it.data.topicInfo, it.data.goodsInfos, it.data.userInfos, it.data.sellOrderInfos, it.data.auctionOrderInfos)
                                    TopicPostEvents.update(post)
                                }
                            }
                            TopicPostPublishEditSite.saved = null
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * The codes match the selectors opened in setupEditBar: 1 pictures, 2 sell orders, 3 goods. A
     * cancelled or empty result leaves the current selection untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK && data != null) {
                onPicturesPicked(data)
            }
            2 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // The result holds a ListContainer whose items are JSON strings, and each one is
                // decoded again. Items that decode to null are dropped. A container that decodes
                // to null sets the selection to an empty list.
                val items = FormEncoder.json().fromJson(data.getStringExtra("selling selector items").orEmpty(), ListContainer::class.java, false, false)
                        ?.items?.mapNotNull {
                            FormEncoder.json().fromJson(it as String, SellOrder::class.java, false, false)
                        } ?: emptyList()
                PicUploadManager.setSelectedSellOrders(items)
            }
            3 -> if (resultCode == Activity.RESULT_OK && data != null) {
                val items = FormEncoder.json().fromJson(data.getStringExtra("goods selector items").orEmpty(), ListContainer::class.java, false, false)
                        ?.items?.mapNotNull {
                            FormEncoder.json().fromJson(it as String, SelectedGoodsItem::class.java, false, false)
                        } ?: emptyList()
                PicUploadManager.setSelectedGoods(items)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onInitialized() {
        launch {
            loadingView.setLoading()

            // The plain let passes a null ID into the block, where a null or blank steamId closes
            // the screen before loading finishes. The awaited store status result is not used
            // here.
            PersistentConfig.user?.steamId.let {
                if (it == null || it.isBlank()) {
                    finish()
                    return@launch
                }
                async { StoreStatusRequest(it).send() }.await()
            }
            loadingView.setSuccess()
            // The editor is filled only after the store status request returns.
            fillFromPost()
        }
    }

    /**
     * Sell orders are set before allowSellOrder, then the text is made editable and focused once
     * all state is in place.
     */
    private fun fillFromPost() {
        editText.setText(post.summary)
        val manager = PicUploadManager
        manager.setSelectedGoods(post.relatedGoodsInfo)
        manager.setPics(post.pictures.orEmpty().map { NewsPicture.toPublishPicItem(it) })
        manager.setSelectedSellOrders(post.relatedSellOrderInfo)
        manager.setAllowSellOrder(hasContent)
        editText.setEditable()
        editText.focusAndShowKeyboard()
    }

}
