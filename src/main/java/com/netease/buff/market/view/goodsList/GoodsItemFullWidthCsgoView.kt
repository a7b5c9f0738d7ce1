/*
 * Renders a compact row of item details for one asset: a wear value with a progress bar and an
 * optional grade label, up to five sticker slots, a keychain icon, a premium label and a
 * special-data label. Callers use either bindAssetInfo, which fills every part from an AssetInfo,
 * or bindAverageWearRatio, which shows only an averaged wear value and hides the rest. Both end by
 * hiding the whole view when none of their tracked parts was shown. Tapping the premium label
 * opens a dialog that first lists the stickers already held, then runs a detail request in the
 * activity's coroutine scope and replaces the list and total with the returned data.
 */
package com.netease.buff.market.view.goodsList

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.inSpans
import androidx.recyclerview.widget.LinearLayoutManager
import appcontext.AppContextHolder
import assetview.StickerItemHolder
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.AssetExtraKeyChain
import com.netease.buff.market.model.AssetExtraSticker
import com.netease.buff.market.model.AssetInfo
import decoration.SpacingItemDecoration
import app.endpoints.OkResult
import app.like.CurrencyFormatter
import app.game.GameConfig
import kotlinx.coroutines.CoroutineScope
import request.GoodsItemDetailRequest
import app.resources.ColorRes
import app.resources.DimenRes
import app.resources.IntegerRes
import resources.ResourceIds2
import res.ThemeRes
import adapter.BaseListAdapter
import ui.dialog.ImageUrlResolver
import util.CoroutineUtils
import util.LazyUtils
import kotlin.math.roundToInt
import util.SpannableExtensions
import util.ViewUtils
import util.colorOf
import com.netease.buff.userCenter.model.CurrencyInfo
import extensions.hide
import extensions.show
import extensions.findBuffActivity
import com.netease.buff.databinding.DialogStickerPremiumBinding
import com.netease.buff.databinding.GoodsItemFullWidthCsgoBinding

class GoodsItemFullWidthCsgoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {

        /**
         * Resolved once on first access through the lazy holder and then shared by every instance;
         * bindAverageWearRatio puts it in front of the average value.
         */
        val defaultPremiumText get() = defaultPremiumLazy.value

        private val defaultPremiumLazy = LazyUtils.create {
            AppContextHolder.get().getString(ResourceIds2.averageWearPrefix)
        }
    }

    /**
     * Inflated with this view as the parent, so every child view is reached through this binding.
     */
    private val binding = GoodsItemFullWidthCsgoBinding.inflate(ViewUtils.layoutInflater(this), this)

    /**
     * Five fixed slots, paired by index with stickerTextViews, so both lists must keep the same
     * length; a sticker list longer than five shows only its last five entries.
     */
    private val stickerImageViews = listOf(binding.stickerImage1, binding.stickerImage2, binding.stickerImage3, binding.stickerImage4, binding.stickerImage5)
    private val stickerTextViews = listOf(binding.stickerText1, binding.stickerText2, binding.stickerText3, binding.stickerText4, binding.stickerText5)

    init {
        // Full parent width, content height, and 8dp of padding on the right edge only.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setPadding(0, 0, ViewUtils.dp(resources, 8), 0)
    }

    fun setWearOutRatioFadeOutDisabled(disable: Boolean) {
        binding.wearOutRatioView.setDisableFadeOutInTheEnd(disable)
    }

    /**
     * A local show flag is raised by a visible wear value, a non-empty sticker list or a shown
     * special-data label, and decides at the end whether the whole view is visible.
     */
    fun bindAssetInfo(assetInfo: AssetInfo, showSpecialData: Boolean, stickerPremiumText: String?, sellOrderId: String?, auctionOrderId: String?) {
        var show = false
        val wearOutRatio = assetInfo.paintWear?.toFloatOrNull()
        // A missing, unparsable or exactly zero paintWear hides the wear text, bar and grade label
        // together.
        if (wearOutRatio == null || wearOutRatio == 0f) {
            ViewUtils.hide(binding.wearOutRatioView)
            ViewUtils.hide(binding.wearOutIndicator)
            ViewUtils.hide(binding.gradeLabel)
        } else {
            show = true
            ViewUtils.show(binding.wearOutRatioView)
            ViewUtils.show(binding.wearOutIndicator)
            binding.wearOutRatioView.text = assetInfo.wearText
            // Progress scales the fraction to the bar's max: with a max of 1000, a wear of 0.1234
            // gives 123.
            binding.wearOutIndicator.progress = (wearOutRatio * binding.wearOutIndicator.max).roundToInt()
            // The grade label appears only when metaphysic data is present; otherwise it is
            // hidden, so a reused row does not keep an earlier label.
            assetInfo.extraInfo?.metaphysic?.data?.let {
                binding.gradeLabel.setBackgroundColor(it.colorValue)
                binding.gradeLabel.text = it.name
                ViewUtils.show(binding.gradeLabel)
            } ?: run {
                ViewUtils.hide(binding.gradeLabel)
            }
        }
        // The keychain is bound on its own and does not touch the show flag, so a keychain alone
        // does not make this view visible.
        bindFirstKeyChain(assetInfo)
        val stickers = assetInfo.extraInfo?.stickers
        // A null or empty sticker list hides all ten sticker views.
        if (stickers == null || stickers.isEmpty()) {
            if (show && stickers != null) {
                binding.let {
                    stickerImageViews.forEach { ViewUtils.hide(it) }
                    stickerTextViews.forEach { ViewUtils.hide(it) }
                }
            } else {
                binding.let {
                    stickerImageViews.forEach { ViewUtils.hide(it) }
                    stickerTextViews.forEach { ViewUtils.hide(it) }
                }
            }
        } else {
            show = true
            val stickerSize = stickers.size
            for ((index, image) in stickerImageViews.withIndex()) {
                val stickerText = stickerTextViews[index]
                // With three stickers, slot 0 shows stickers[2], slot 1 shows stickers[1], slot 2
                // shows stickers[0], and slots 3 and 4 are hidden.
                if (index < stickerSize) {
                    // stickers are laid out from the last one to the first
                    val sticker = stickers[stickerSize - 1 - index]
                    ViewUtils.loadImage(image, ImageUrlResolver.resolve(sticker.imageUrl), null, false)
                    ViewUtils.show(image)
                    // A null type counts as a sticker; any other type shows a fully opaque image
                    // with no percentage text.
                    if (sticker.type == null || sticker.type == "sticker") {
                        ViewUtils.show(stickerText)
                        sticker.wear?.let {
                            // Wear is turned into a remaining percentage: a wear of 0.25 gives 75,
                            // and a wear above 1 goes negative and is clamped to 0.
                            val ratio = (100 - it * 100).roundToInt().coerceIn(0, 100)
                            stickerText.text = "$ratio%"
                            // Only exactly 100 keeps full opacity; a wear of 0.004 gives 99.6,
                            // which rounds to 100 and stays opaque.
                            if (ratio == 100) {
                                image.imageAlpha = 255
                            } else {
                                image.imageAlpha = 0x51
                            }
                        } ?: run {
                            // Unknown wear shows "***" and a half-transparent image.
                            stickerText.text = "***"
                            image.imageAlpha = 0x7f
                        }
                    } else {
                        image.imageAlpha = 255
                        ViewUtils.hide(stickerText)
                    }
                } else {
                    ViewUtils.hide(image)
                    ViewUtils.hide(stickerText)
                }
            }
        }

        // The premium label is bound here but does not affect whether the view is shown.
        bindPremiumLabel(stickerPremiumText, assetInfo, sellOrderId, auctionOrderId)
        val specialData = assetInfo.extraInfo?.specialData
        // The special-data label needs both the caller's flag and data on the asset; its text
        // color comes from that data.
        if (specialData != null && showSpecialData) {
            ViewUtils.show(binding.specialData)
            binding.specialData.text = specialData.data.name
            binding.specialData.setTextColor(specialData.data.colorValue)
            show = true
        } else {
            ViewUtils.hide(binding.specialData)
            show = show || false
        }
        if (show) {
            ViewUtils.show(this)
        } else {
            ViewUtils.hide(this)
        }
    }

    /**
     * Shows only the average wear; every sticker, premium, special-data and grade view is hidden,
     * and the keychain icon is left as an earlier bind set it.
     */
    fun bindAverageWearRatio(averageRatio: String?, assetInfo: AssetInfo) {
        val wearOutRatio = averageRatio?.toFloatOrNull()
        var show = false
        if (wearOutRatio == null || wearOutRatio == 0f) {
            ViewUtils.hide(binding.wearOutRatioView)
            ViewUtils.hide(binding.wearOutIndicator)
            ViewUtils.hide(binding.gradeLabel)
        } else {
            show = true
            ViewUtils.show(binding.wearOutRatioView)
            ViewUtils.show(binding.wearOutIndicator)
            val ratio = if (averageRatio?.toFloatOrNull() ?: 0f == 0f) null else averageRatio
            // The prefix and the raw string are joined: an averageRatio of "0.12" shows the prefix
            // text followed by "0.12".
            binding.wearOutRatioView.text = defaultPremiumText + ratio
            binding.wearOutIndicator.progress = (wearOutRatio * binding.wearOutIndicator.max).roundToInt()
            ViewUtils.hide(binding.gradeLabel)
        }
        ViewUtils.hide(binding.premiumLabel)
        binding.let {
            stickerImageViews.forEach { ViewUtils.hide(it) }
            stickerTextViews.forEach { ViewUtils.hide(it) }
        }
        ViewUtils.hide(binding.specialData)
        ViewUtils.hide(binding.gradeLabel)
        if (show) {
            ViewUtils.show(this)
        } else {
            ViewUtils.hide(this)
        }
    }

    fun bindKeyChain(assetExtraKeyChain: AssetExtraKeyChain?) {
        val keyChainIconView = binding.keyChainIconView
        // A null keychain or one with blank text hides the icon.
        if (assetExtraKeyChain != null && !assetExtraKeyChain.text.isNullOrBlank()) {
            ViewUtils.show(keyChainIconView)
            keyChainIconView.bind(assetExtraKeyChain)
        } else {
            ViewUtils.hide(keyChainIconView)
        }
    }

    fun bindFirstKeyChain(assetInfo: AssetInfo?) {
        // Picks the first keychain with non-blank text, so for a list of a blank entry and then
        // "A", the second one is bound; if none qualifies, the icon is hidden.
        val keyChain = assetInfo?.extraInfo?.keychains?.firstOrNull {
            !it.text.isNullOrBlank()
        }
        bindKeyChain(keyChain)
    }

    fun bindPremiumLabel(stickerPremiumText: String?, assetInfo: AssetInfo, sellOrderId: String?, auctionOrderId: String?) {
        // A null text hides the label; the tap handler is attached only when the asset has a
        // non-null sticker list.
        if (stickerPremiumText != null) {
            ViewUtils.show(binding.premiumLabel)
            binding.premiumLabel.text = stickerPremiumText
            val stickers = assetInfo.extraInfo?.stickers
            if (stickers != null) {
                ViewUtils.setClickListener(binding.premiumLabel) {
                    // If no activity is found for this context, the tap does nothing.
                    val activity = findBuffActivity(context) ?: return@setClickListener
                    buildStickerPremiumDialog(context, activity, stickerPremiumText, assetInfo.extraInfo?.stickers, assetInfo, sellOrderId, auctionOrderId)
                }
            }
        } else {
            ViewUtils.hide(binding.premiumLabel)
        }
    }

    fun setWearOutRatioViewFadeColor(@ColorInt color: Int) {
        binding.wearOutRatioView.setFadeOutTextFadeColor(color)
    }

    /**
     * Shows the dialog at once, fills it with the stickers passed in, then replaces them and sets
     * the total once the detail request returns.
     */
    private fun buildStickerPremiumDialog(context: Context, activity: CoroutineScope, stickerPremiumText: String?, stickers: List<AssetExtraSticker>?, assetInfo: AssetInfo, sellOrderId: String?, auctionOrderId: String?) {
        val adapter = StickerAdapter()
        val layoutManager = LinearLayoutManager(context)
        val dialogBindings = DialogStickerPremiumBinding.inflate(LayoutInflater.from(context))
        val dialog = AlertDialog.Builder(context, ThemeRes.dialog)
            .setView(dialogBindings.root)
            .setCancelable(true)
            .show()
        // The local sticker list is shown before the request finishes, so the dialog is not empty
        // while loading.
        adapter.submit(stickers ?: emptyList())
        dialogBindings.recyclerView.adapter = adapter
        dialogBindings.recyclerView.layoutManager = layoutManager
        dialogBindings.recyclerView.addItemDecoration(SpacingItemDecoration(context.resources, dividerColor = context.colorOf(ColorRes.divider), top = context.resources.getDimensionPixelOffset(DimenRes.listPadding)))

        // Title at normal size, subtitle at 60% size, then a new line with the currency unit at
        // 64% size in the currency color.
        dialogBindings.priceText.text = SpannableStringBuilder().apply {
            SpannableExtensions.append(this, context.getString(ResourceIds2.stickerPremiumTitle))
            inSpans(RelativeSizeSpan(0.60f)) {
                SpannableExtensions.append(this, context.getString(ResourceIds2.stickerPremiumSubtitle))
            }
            inSpans(RelativeSizeSpan(0.64f)) {
                inSpans(ForegroundColorSpan(context.colorOf(ColorRes.currencyText))) {
                    SpannableExtensions.append(this, "\n")
                    SpannableExtensions.append(this, context.getString(CurrencyInfo.currencyUnitRes()))
                }
            }
        }

        dialogBindings.descriptionView.text = stickerPremiumText
        ViewUtils.setClickListener(dialogBindings.confirm) {
            dialog.dismiss()
        }
        // The loading indicator stays visible until an OkResult or MessageResult arrives.
        dialogBindings.loadingView.show()
        CoroutineUtils.launch(activity) {
            var sumPriceFloat = 0.0
            val result = CoroutineUtils.async(this) {
                val goodsId = assetInfo.goodsId
                // The appId must map to a game name; the !! makes an unknown appId throw inside
                // this coroutine.
                val gameName = GameConfig.findGameName(assetInfo.appId)!!
                val instanceId = assetInfo.instanceId
                val assetId = assetInfo.assetId
                val classId = assetInfo.classId
                val gameId = assetInfo.appId
                GoodsItemDetailRequest(goodsId, gameName, assetId, instanceId, classId, gameId, sellOrderId, auctionOrderId).execute()
            }.await()
            when (result) {
                is OkResult -> {
                    dialogBindings.loadingView.hide()
                    val dataItem = result.data
                    adapter.submit(dataItem.item.extraInfo.stickers ?: arrayListOf())
                    // update total
                    sumPriceFloat = 0.0
                    // Only patches and stickers with a wear of exactly 0.0 add their value, and a
                    // null valueText counts as 0: a patch of "1.5", a zero-wear sticker of "2" and
                    // a sticker with wear 0.3 valued "4" give 3.5.
                    dataItem.item.extraInfo.stickers?.forEach {
                        sumPriceFloat += if (it.type == "patch") {
                            (it.valueText ?: "0").toDouble()
                        } else if (it.type == "sticker" && it.wear == 0.0) {
                            (it.valueText ?: "0").toDouble()
                        } else {
                            0.0
                        }
                    }
                    dialogBindings.totalView.text = CurrencyFormatter.formatCurrencyFromDefault(sumPriceFloat)
                }
                is MessageResult -> {
                    dialogBindings.loadingView.hide()
                    // An error message is shown anchored to the loading view after it is hidden.
                    ViewUtils.showMessage(dialogBindings.loadingView, result.message)
                }
                else -> {}
            }
        }
    }

    /**
     * Every row uses one view type and is rendered by StickerItemHolder.
     */
    private class StickerAdapter : BaseListAdapter<AssetExtraSticker>() {

        override fun getItemViewType(position: Int): Int {
            return IntegerRes.stickerItemType
        }

        override fun createViewHolder(view: View): ViewHolder<AssetExtraSticker> {
            return StickerItemHolder(view)
        }
    }
}
