package com.netease.buff.market.view.goodsList

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.buff.databinding.GoodsItemFullWidthBinding
import com.netease.ps.sly.candy.view.ProgressButton
import extensions.loadImage
import extensions.toLaunchable
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.GoodsDetailItem
import origin.OriginPage
import tags.TagLabel

/**
 * A goods shown across the full width of a list: its icon, name, description and price on the
 * left; its state and the row's action buttons on the right. Lists of sell orders, deliveries,
 * bookmarks and listings use it as their row.
 */
class GoodsItemFullWidthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val binding: GoodsItemFullWidthBinding

    init {
        orientation = HORIZONTAL
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        binding = GoodsItemFullWidthBinding.inflate(LayoutInflater.from(context), this)
    }

    /** The main action button (buy, deliver, ...); hidden until a caller sets it up. */
    val actionButton: ProgressButton get() = binding.action

    /** The secondary action button, drawn lighter. */
    val actionButtonLight: ProgressButton get() = binding.actionLight

    /** The right-hand column: state text and action buttons. */
    val stateLayout: LinearLayout get() = binding.stateLayout

    /** The state text of the row. */
    val stateView: TextView get() = binding.goodsState

    fun setName(name: CharSequence) {
        binding.goodsName.text = name
    }

    /** The name line, for callers that attach touch handling to it. */
    fun getNameView(): TextView = binding.goodsName

    /** Shows [name] on at most [maxLines] lines (no limit when null), cut with [ellipsize]. */
    fun setNameText(name: CharSequence, maxLines: Int? = null, ellipsize: TextUtils.TruncateAt = TextUtils.TruncateAt.END) {
        binding.goodsName.maxLines = maxLines ?: Int.MAX_VALUE
        binding.goodsName.ellipsize = ellipsize
        binding.goodsName.text = name
    }

    /** Shows [description]; a blank one hides the line. */
    fun setDescription(description: CharSequence?) {
        binding.goodsDescription.text = description
        binding.goodsDescription.visibility = if (description.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** Shows [price], in [color] and at [textSizePx] pixels when given. */
    fun setPrice(price: CharSequence?, color: Int? = null, textSizePx: Int? = null) {
        binding.goodsPrice.text = price
        if (textSizePx != null) {
            binding.goodsPrice.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSizePx.toFloat())
        }
        if (color != null) {
            binding.goodsPrice.setTextColor(color)
        }
    }

    /**
     * Shows [text] as the row's state, in [color] when given, on at most [maxLines] lines when
     * given; a blank text hides the state.
     */
    fun setStateText(text: CharSequence?, color: Int? = null, maxLines: Int? = null) {
        if (maxLines != null) {
            binding.goodsState.maxLines = maxLines
        }
        binding.goodsState.text = text
        binding.goodsState.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        if (color != null) {
            binding.goodsState.setTextColor(color)
        }
    }

    /**
     * Shows [text] as the row's state, in [textColor] when given, on at most [maxLines] lines (no
     * limit when null); a blank text hides the state.
     */
    fun setState(text: CharSequence?, textColor: Int? = null, maxLines: Int? = null) {
        binding.goodsState.maxLines = maxLines ?: Int.MAX_VALUE
        setStateText(text, textColor)
    }

    /** Shows the main action button with [text]; tapping it runs [cb]. */
    fun showActionButton(text: CharSequence, cb: () -> Unit) = setupActionButton(actionButton, text, cb)

    /** Whether the row can be checked (see [setChecked]). */
    private var checkable = false

    /** Makes the row checkable or not; a row that is not checkable is shown unchecked. */
    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
        if (!checkable) isActivated = false
    }

    /** Shows the row checked (activated) when it is checkable. */
    fun setChecked(checked: Boolean) {
        isActivated = checkable && checked
    }

    /**
     * Shows the asset of a single goods row: [description] when given, else its wear, with
     * [goods]' tag names after it when [showTags].
     */
    fun setAssetInfo(
        goods: com.netease.buff.market.model.Goods?,
        assetInfo: AssetInfo,
        showTags: Boolean = false,
        description: CharSequence? = null
    ) {
        if (description != null) {
            setDescription(description)
            return
        }
        val tags = if (showTags) goods?.tags?.values?.joinToString(" ") { it.name } else null
        setDescription(listOfNotNull(assetInfo.wearTextWithPrefix, tags).joinToString("  "))
    }

    /** Shows the asset of a bundle row: the remark of the bundle, else the wear of its first asset. */
    fun setPackageAsset(assetInfo: AssetInfo, assetExtras: com.netease.buff.market.model.AssetExtraRemark?) {
        setDescription(assetExtras?.remark ?: assetInfo.wearTextWithPrefix)
    }

    /**
     * Shows the goods icon from [iconUrl], over the colour of its rarity (else its quality), with
     * [iconLabel] (a bundle's item count) as its description. The other arguments describe the same
     * goods for callers that draw more of it.
     */
    fun updateIcon(
        isBundle: Boolean,
        iconUrl: String?,
        iconLabel: String?,
        assetInfo: AssetInfo,
        rarityColor: Int?,
        qualityColor: Int?,
        assetExtras: com.netease.buff.market.model.AssetExtraRemark?,
        previewInfo: List<AssetInfo>?,
        tagInfo: Map<String, com.netease.buff.market.model.GoodsTag>?,
        goods: com.netease.buff.market.model.Goods? = null
    ) {
        setIcon(iconUrl)
        binding.goodsIconContainer.setBackgroundColor(rarityColor ?: qualityColor ?: android.graphics.Color.TRANSPARENT)
        binding.goodsIconContainer.contentDescription = listOfNotNull(goods?.name, iconLabel).joinToString(" ")
    }

    /**
     * Shows a rent order's deposit in the description line: [label] (in the colour resource
     * [labelColor]) then [value], at [alpha], with the icon [iconRes] after it; tapping the line
     * runs [onPromptClick].
     */
    fun setRentInfo(value: String, label: CharSequence, alpha: Float, labelColor: Int, iconRes: Int, onPromptClick: () -> Unit) {
        val view = binding.goodsDescription
        view.text = "$label $value"
        view.setTextColor(androidx.core.content.ContextCompat.getColor(context, labelColor))
        view.alpha = alpha
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, iconRes, 0)
        view.visibility = View.VISIBLE
        view.setOnClickListener { onPromptClick() }
    }

    /** A paint for measuring text as the state line draws it, in [color]. */
    fun createTextPaint(color: Int): android.graphics.Paint =
        android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG).also {
            it.color = color
            it.typeface = stateView.typeface
            it.textSize = stateView.textSize
        }

    /**
     * Runs [refresh] again at the next whole second of [deadline]'s count-down, replacing an
     * earlier post of it; nothing is posted once the deadline has passed.
     */
    fun postCountDownRefresh(refresh: Runnable, deadline: com.netease.buff.market.model.BillOrder.Deadline) {
        removeCallbacks(refresh)
        val remaining = deadline.remainingMillis()
        if (remaining > 0L) {
            postDelayed(refresh, remaining % 1000L + 1L)
        }
    }

    /**
     * Whether the row keeps a gap above it (as tall as its side padding); a list's first row drops
     * it when nothing is drawn above the list.
     */
    fun setTopMarginEnabled(enabled: Boolean) {
        setPadding(paddingLeft, if (enabled) 2 * paddingBottom else paddingBottom, paddingRight, paddingBottom)
    }

    /** A second price under the main one (e.g. what the seller gets); null shows none. */
    fun setSecondaryPrice(price: CharSequence?) {
        if (price != null) binding.goodsPrice.append("\n$price")
    }

    /** Loads the goods icon from [url]; no url clears it. */
    fun setIcon(url: String?) {
        binding.goodsIcon.loadImage(url)
    }

    companion object {
        /**
         * Shows the colour bar and the tag labels of a goods row: the bar takes the rarity colour of
         * [tagInfo] (gone without one); each of [tagViews], through its binder in [binders], shows
         * one short card tag of [tags] in the game of [appId], the views past the tags gone.
         */
        fun bind(
            colorBar: View,
            tagViews: List<TextView>,
            binders: List<TagLabel>,
            appId: String,
            tags: Map<String, com.netease.buff.market.model.GoodsTag>?,
            tagInfo: Map<String, com.netease.buff.market.model.GoodsTag>?
        ) {
            val color = tagInfo?.get("rarity")?.let { com.netease.buff.core.WearColorProvider.rarityColors()[it.name] }
            if (color == null) {
                colorBar.visibility = View.GONE
            } else {
                colorBar.visibility = View.VISIBLE
                colorBar.setBackgroundColor(color)
            }
            val game = app.game.GameConfig.findGameName(appId) ?: appId
            val labels = tags?.let { com.netease.buff.market.model.GoodsTag.getSmallCardTags(game, it) }.orEmpty()
            tagViews.forEachIndexed { index, view ->
                val label = labels.getOrNull(index)
                if (label == null || label.first.isBlank()) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                    view.setTextColor(label.second)
                    binders.getOrNull(index)?.bind(label.first)
                }
            }
        }

        /** A description as shown and sent: trimmed, and null when nothing is left. */
        fun trimDescription(description: String?): String? = description?.trim()?.takeIf { it.isNotEmpty() }

        /** Shows [button] with [text]; tapping it runs [onClick]. */
        fun setupActionButton(button: ProgressButton, text: CharSequence, onClick: () -> Unit) {
            button.text = text
            button.visibility = View.VISIBLE
            button.setOnClickListener { onClick() }
        }

        /**
         * Makes [view] (a row, or the card around it) act for [assetInfo]. A tap runs [onClick];
         * without one, [clickForDetails] opens the asset's goods detail: paged through
         * [goodsDetailInitContract], else over [goodsDetailInitItems], else over one item built
         * from the asset, [hoverSellOrderId], [hoverInspection] and [hoverOriginPage]. A long
         * press opens that detail too unless [hoverable] is false. [donotModifyTouches] leaves the
         * view's listeners as they are.
         */
        fun updateAsset(
            view: View,
            assetInfo: AssetInfo,
            onClick: View.OnClickListener? = null,
            donotModifyTouches: Boolean = false,
            clickForDetails: Boolean = true,
            hoverable: Boolean? = true,
            hoverSellOrderId: String? = null,
            hoverInspection: Boolean = false,
            hoverOriginPage: OriginPage,
            goodsDetailInitItems: List<GoodsDetailItem>? = null,
            goodsDetailInitContract: GoodsDetailRouter.TransferContract? = null
        ) {
            if (donotModifyTouches) return
            val openDetail = View.OnClickListener { v ->
                val launchable = v.context.toLaunchable()
                if (goodsDetailInitContract != null) {
                    GoodsDetailRouter.open(launchable, assetId = assetInfo.assetId, transferContract = goodsDetailInitContract)
                } else {
                    val items = goodsDetailInitItems ?: listOf(
                        GoodsDetailItem(
                            goodsId = assetInfo.goodsId,
                            assetInfo = assetInfo,
                            originPage = hoverOriginPage,
                            sellOrderId = hoverSellOrderId,
                            inspection = hoverInspection
                        )
                    )
                    GoodsDetailRouter.open(launchable, assetId = assetInfo.assetId, items = items)
                }
            }
            view.setOnClickListener(onClick ?: openDetail.takeIf { clickForDetails })
            if (hoverable == false) {
                view.setOnLongClickListener(null)
            } else {
                view.setOnLongClickListener { v ->
                    openDetail.onClick(v)
                    true
                }
            }
        }
    }
}
