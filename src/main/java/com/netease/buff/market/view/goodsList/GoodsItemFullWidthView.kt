package com.netease.buff.market.view.goodsList

import android.content.Context
import util.dpToPx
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
open class GoodsItemFullWidthView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val binding: GoodsItemFullWidthBinding

    init {
        orientation = HORIZONTAL
        // Rows made in code take their list's width (a list gives a row with no params wrap_content).
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Tinted while the row is checked (see setChecked); clear otherwise.
        setBackgroundResource(com.netease.buff.R.drawable.goods_item_full_width_background)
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

    /** As [setState], in the colour [textColor] gives as text ("#RRGGBB"); one that does not parse leaves the colour. */
    fun setState(text: CharSequence?, textColor: String?, maxLines: Int? = null) =
        setState(text, textColor?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() }, maxLines)

    /** As [setPrice], its lines [lineSpacingMultiplier] apart (as given when positive). */
    fun setPrice(price: CharSequence?, color: Int? = null, textSizePx: Int? = null, lineSpacingMultiplier: Float) {
        setPrice(price, color, textSizePx)
        if (lineSpacingMultiplier > 0F) binding.goodsPrice.setLineSpacing(0F, lineSpacingMultiplier)
    }

    /**
     * Shows the asset [assetId] of a bought order in [game]: the goods icon from [iconUrl] and,
     * when [showExtraInfo], its [paintWear]; a bundle ([isBundle]) says so after the goods' name.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindAsset(isBundle: Boolean, iconUrl: String?, assetId: String?, game: String, paintWear: String?,
                  goods: com.netease.buff.market.model.Goods? = null, showExtraInfo: Boolean = true) {
        setIcon(iconUrl)
        setDescription(if (showExtraInfo) paintWear?.let { AssetInfo.wearPrefix + it } else null)
    }

    /** Hides the wear line of the asset. */
    fun hideWearInfo() = setDescription(null)

    /** Hides the stickers of the asset, which share the wear line. */
    fun hideStickers() = setDescription(null)

    /** The colour the wear line fades into: the row's background. */
    fun setWearOutFadeColor(color: Int) {
        binding.goodsDescription.setBackgroundColor(color)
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
     * [goods]' tag names after it when [showTags], and the asset's name tag and paint seed when
     * [showExtraInfo].
     */
    fun setAssetInfo(
        goods: com.netease.buff.market.model.Goods?,
        assetInfo: AssetInfo,
        showTags: Boolean = false,
        description: CharSequence? = null,
        showExtraInfo: Boolean = true
    ) {
        if (description != null) {
            setDescription(description)
            return
        }
        val tags = if (showTags) goods?.tags?.values?.joinToString(" ") { it.displayName } else null
        val extras = assetInfo.extraInfo?.takeIf { showExtraInfo }?.let { listOfNotNull(it.nameTag, it.paintSeed?.toString()) }.orEmpty()
        setDescription((listOfNotNull(assetInfo.wearTextWithPrefix, tags) + extras).joinToString("  "))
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

    /**
     * Shows a rent order's line in the description: [label] (in [statusColor], [labelWidth] px
     * wide, or [labelWidthRatio] of the line when that is wider) then [value]; tapping the line
     * runs [onPromptClick].
     */
    fun setRentInfo(value: String, label: CharSequence, labelWidthRatio: Float, statusColor: Int, labelWidth: Int?, onPromptClick: () -> Unit) {
        val view = binding.goodsDescription
        view.text = "$label  $value"
        view.setTextColor(statusColor)
        view.minWidth = maxOf(labelWidth ?: 0, (width * labelWidthRatio).toInt())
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

    /** Shows the goods of [info] (its icon) at the head of the row; [appId] is the goods' app. */
    fun bindGoods(info: com.netease.buff.market.model.MarketGoodsBasicInfo, appId: String) {
        setIcon(info.iconUrl)
    }

    /**
     * Shows [assetIcon] over the corner of the goods icon (a package's item count), in
     * [assetIconTintColor], [assetIconTextSizePx] pixels high when given; blank hides it.
     */
    fun setAssetIcon(assetIcon: CharSequence?, assetIconTintColor: Int, assetIconTextSizePx: Int? = null) {
        val view = binding.assetIcon
        view.text = assetIcon
        view.setTextColor(assetIconTintColor)
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (assetIconTextSizePx ?: resources.getDimensionPixelSize(com.netease.buff.R.dimen.text_size_small)).toFloat())
        view.visibility = if (assetIcon.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Shows the goods of a bill order's row: its icon from [iconUrl] over its [rarityColor]. The
     * description line names the items of a package ([isPackage]: [melnoTecItems], [melnoTecCount]
     * of them in all, the package [melnoTecId]); for one item it shows the wear of [assetInfo] (none
     * for goods sold by [quantity]) and the names of [tags] of [goods].
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindGoods(
        isPackage: Boolean,
        iconUrl: String?,
        rarityColor: Int?,
        assetInfo: AssetInfo,
        tags: Map<String, com.netease.buff.market.model.GoodsTag>?,
        quantity: Boolean,
        melnoTecId: String?,
        melnoTecItems: List<com.netease.buff.market.model.MelnoTecDetailItem>,
        melnoTecCount: Int,
        goods: com.netease.buff.market.model.Goods?
    ) {
        setIcon(iconUrl)
        binding.goodsIconContainer.setBackgroundColor(rarityColor ?: android.graphics.Color.TRANSPARENT)
        // A package's items take the lines they need; one item's line is cut at its end.
        binding.goodsDescription.maxLines = if (isPackage) Int.MAX_VALUE else 1
        if (isPackage) {
            val names = melnoTecItems.joinToString(", ") { it.goods.name }
            setDescription(if (melnoTecCount > melnoTecItems.size) "$names …" else names)
        } else {
            val wear = assetInfo.wearTextWithPrefix.takeIf { !quantity }
            setDescription(listOfNotNull(wear, tags?.values?.joinToString(" ") { it.displayName }?.takeIf { it.isNotBlank() }).joinToString("  "))
        }
    }

    /**
     * Shows the goods of a sell order's row: its icon from [iconUrl] (of [game]); the badge by the
     * name tells a StatTrak item ([isStattrak]) and its [condition] (the exterior). [isPackage] rows
     * and the goods [item] show no more here.
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindGoods(isPackage: Boolean, iconUrl: String?, game: String, assetInfo: AssetInfo, condition: String?, isStattrak: Boolean,
                  item: com.netease.buff.market.model.Goods?) {
        loadIcon(iconUrl, game)
        setBadge(listOfNotNull("StatTrak\u2122".takeIf { isStattrak }, condition).joinToString(" ").ifBlank { null })
    }

    /**
     * A line under the row's name (e.g. the trade mode), in [color] and on at most [maxLines] lines
     * when given; null or blank hides it.
     */
    fun setSubtitle(text: CharSequence?, color: Int? = null, maxLines: Int? = null) = setStateText(text, color, maxLines)

    /** Shows or hides the goods icon. */
    fun setIconVisible(visible: Boolean) {
        binding.goodsIcon.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Loads the goods icon of a goods of [game] from [url]. */
    fun loadIcon(url: String?, game: String) {
        binding.goodsIcon.loadImage(url, game)
    }

    // The rows of the listing page's list step (app.listing.sell.SellListingViewHolder).

    /** Loads the icon of [assetInfo] from [url], over [iconBackground] (a "#rrggbb" colour) when given. */
    fun loadIcon(url: String?, iconBackground: String?, assetInfo: AssetInfo) {
        setIcon(url)
        val color = iconBackground?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() }
        binding.goodsIconContainer.setBackgroundColor(color ?: android.graphics.Color.TRANSPARENT)
    }

    /** The goods' wear and tag names, shown after the asset's own wear (see [bindAsset]). */
    private var extraTexts: String? = null

    /** Shows the goods' [wear] and the names of its [tagInfo] (a goods of [appId]) on the description line. */
    fun setExtraTexts(appId: String, tagInfo: Map<String, com.netease.buff.market.model.GoodsTag>?, wear: String?) {
        extraTexts = listOfNotNull(wear, tagInfo?.values?.joinToString(" ") { it.displayName }).joinToString("  ")
        setDescription(extraTexts)
    }

    /** Shows the user's remark on the asset [assetId] ([remark], tagged [hint]) on the note line; none hides it. */
    fun setPriceTexts(appId: String, assetId: String, hint: String?, remark: String?) {
        binding.goodsNote.text = listOfNotNull(hint, remark).joinToString(" ")
        binding.goodsNote.visibility = if (remark.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** The asset of the row (of goods [goodsId]): its wear goes before the goods' texts; none for a stacked entry. */
    fun bindAsset(goodsId: String?, assetInfo: AssetInfo?) {
        setDescription(listOfNotNull(assetInfo?.wearTextWithPrefix, extraTexts).joinToString("  "))
    }

    /**
     * A tap on the icon opens the detail of [assetInfo] (of the order [sellOrderId]) from
     * [inventoryType], paged over [inspectEntries] when given; unless [ignoresClick], a tap on the
     * row does too. No asset (a stacked entry) opens nothing.
     */
    fun bindDetails(
        assetInfo: AssetInfo?,
        sellOrderId: String? = null,
        ignoresClick: Boolean = false,
        inventoryType: OriginPage,
        inspectEntries: List<GoodsDetailItem>? = null
    ) {
        if (assetInfo == null) {
            binding.goodsIconContainer.setOnClickListener(null)
            binding.goodsIconContainer.isClickable = false
            binding.goodsIconContainer.setOnLongClickListener(null)
            binding.goodsIconContainer.isLongClickable = false
            if (!ignoresClick) {
                setOnClickListener(null)
                isClickable = false
                setOnLongClickListener(null)
                isLongClickable = false
            }
            return
        }
        setupDetailClick(assetInfo, sellOrderId, originPage = inventoryType, detailItems = inspectEntries)
        if (!ignoresClick) {
            updateAsset(this, assetInfo, hoverSellOrderId = sellOrderId, hoverOriginPage = inventoryType, goodsDetailInitItems = inspectEntries)
        }
    }

    /** Shows [text] as the row's price, [textSize] pixels high. */
    fun bindPriceText(text: CharSequence, textSize: Int) {
        setPrice(text, textSizePx = textSize)
    }

    /** Shows or hides the name line. */
    fun setNameVisible(visible: Boolean) {
        binding.goodsName.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** A small badge by the name, [marginStart] px from it; null or empty hides it. */
    fun setBadge(text: CharSequence?, marginStart: Int = 0) {
        binding.goodsBadge.text = text
        (binding.goodsBadge.layoutParams as? MarginLayoutParams)?.marginStart = marginStart
        binding.goodsBadge.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Shows [price] in the price line, in [color] when given. */
    fun setPriceText(price: CharSequence?, color: Int? = null) = setPrice(price, color)

    /** Loads the goods icon from [url] for [assetInfo] of the game [appId]; [compact] rows keep the small layout. */
    fun setGoodsIcon(url: String?, appId: String, assetInfo: AssetInfo, compact: Boolean) = setIcon(url)

    /** The width of an action button that fits the widest of [textWidths] with its padding. */
    fun measureActionButtonWidth(vararg textWidths: Int): Int =
        (textWidths.maxOrNull() ?: 0) + actionButton.paddingLeft + actionButton.paddingRight + resources.dpToPx(16)

    /** Same as [setGoodsIcon]. */
    fun setIcon(url: String?, appId: String, assetInfo: AssetInfo, compact: Boolean) = setGoodsIcon(url, appId, assetInfo, compact)

    /** The price of a sell order, with the price before a discount ([originalPrice]) beside it. */
    fun setPrice(price: CharSequence?, originalPrice: String?) {
        setPrice(price)
        setSecondaryPrice(originalPrice)
    }

    /** A note under the price in [color] on [background]; null or blank hides it. */
    fun setNote(text: String?, color: Int, background: android.graphics.drawable.Drawable) {
        setNote(text, color, binding.goodsNote.textSize.toInt())
        binding.goodsNote.background = background
    }

    /** The labels of a sell order, as the row's badge. */
    fun setLabels(labels: List<String>) = setBadge(labels.joinToString(" ").ifBlank { null })

    /** Same as [setSeller]. */
    fun setUser(user: com.netease.buff.market.model.BasicUser?, showName: Boolean, showLevel: Boolean, clickable: Boolean) =
        setSeller(user, showName, showLevel, clickable)

    /** Describes the seller [userId] by [nickname] on the seller line ([badge]: the seller's level). */
    @Suppress("UNUSED_PARAMETER")
    fun setSellerInfo(userId: String, badge: level.UserLevel?, nickname: String?) = setSellerProfile(null, null, nickname)

    /** The asset's wear (when [showFloat]) and the order's [description] under the name. */
    @Suppress("UNUSED_PARAMETER")
    fun setAssetDetails(appId: String, assetInfo: AssetInfo, showFloat: Boolean, description: String?) =
        setDescription(listOfNotNull(assetInfo.paintWear?.takeIf { showFloat }, description?.takeIf { it.isNotBlank() }).joinToString(" · "))

    /** The asset's remark ([extras]) in place of its wear; the other switches are not told apart here. */
    @Suppress("UNUSED_PARAMETER")
    fun setAssetExtras(assetInfo: AssetInfo, showPattern: Boolean, extras: com.netease.buff.market.model.AssetExtraRemark?,
                       fromSellingList: Boolean, originPage: origin.OriginPage) {
        extras?.remark?.takeIf { it.isNotBlank() }?.let { setDescription(it) }
    }

    /** A note under the price, in [color] at [textSizePx] pixels; null or blank hides it. */
    fun setNote(text: String?, color: Int, textSizePx: Int) {
        val view = binding.goodsNote
        view.text = text
        view.setTextColor(color)
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSizePx.toFloat())
        view.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Shows the seller of the row: [seller]'s name when [showName]; [showLevel] and [clickable] tell
     * whether the level is shown and the line opens the seller's page (see [setSellerLink]).
     */
    fun setSeller(seller: com.netease.buff.market.model.BasicUser?, showName: Boolean, showLevel: Boolean, clickable: Boolean) {
        val view = binding.goodsSeller
        val name = seller?.nickname?.takeIf { showName && it.isNotBlank() }
        view.text = name
        view.visibility = if (name == null) View.GONE else View.VISIBLE
        view.isClickable = clickable
    }

    /** Describes the seller by [nickname] (with [avatar] and [vipType]) on the seller line. */
    fun setSellerProfile(avatar: String?, vipType: dc.VipType?, nickname: String?) {
        binding.goodsSeller.contentDescription = nickname
    }

    /** A tap on the seller line opens the page of [seller] in the game named [game] (not its app id), on the first of [targets]. */
    fun setSellerLink(seller: com.netease.buff.market.model.BasicUser, game: String, targets: List<app.listing.router.ProfileRouter.ProfileTarget>) {
        binding.goodsSeller.setOnClickListener { v ->
            app.listing.router.ProfileRouter.openProfile(
                v.context.toLaunchable(), seller.id, game, app.listing.router.ProfileRouter.ProfileKind.MARKET, targets.firstOrNull()
            )
        }
    }

    /**
     * Shows the asset of a sell order's row: its wear, then the names of [tags] and the order's
     * [label]; [highlighted] rows keep the description shown. [sellOrderId] names the order and
     * [footnote] is a line added after the tags.
     */
    fun setTags(
        tags: Map<String, com.netease.buff.market.model.GoodsTag>?,
        assetInfo: AssetInfo,
        highlighted: Boolean,
        label: String?,
        sellOrderId: String?,
        footnote: String?
    ) {
        val names = tags?.values?.map { it.displayName }.orEmpty()
        setDescription(listOfNotNull(assetInfo.wearTextWithPrefix, names.joinToString(" ").takeIf { it.isNotBlank() }, label, footnote).joinToString("  "))
    }

    /**
     * Opens the detail page of [assetInfo] (of the sell order [sellOrderId]) on a tap of the icon,
     * through [transferContract] so the detail page can page through the list.
     */
    fun setAssetActions(
        assetInfo: AssetInfo,
        sellOrderId: String?,
        compact: Boolean,
        originPage: OriginPage,
        transferContract: GoodsDetailRouter.TransferContract?
    ) {
        updateAsset(
            binding.goodsIconContainer, assetInfo, hoverSellOrderId = sellOrderId, hoverOriginPage = originPage,
            goodsDetailInitContract = transferContract
        )
    }

    /** Shows the goods of [info] (of the game [appId]) for the row of [assetInfo]; [compact] rows keep the small layout. */
    fun bindGoodsInfo(info: com.netease.buff.market.model.MarketGoodsBasicInfo, appId: String, assetInfo: AssetInfo, compact: Boolean) = bindGoods(info, appId)

    /** Marks the row as one with bids on it ([bidding]); [count] is how many items the row stands for. */
    fun setBidState(bidding: Boolean, count: Int) {
        isActivated = bidding
    }

    /**
     * Shows the wear ([minFloat]), the reference price and the sticker count of the row's asset in
     * its description, drawn in [levelColor] when given.
     */
    fun setPaddings(minFloat: Float?, referencePrice: Float?, stickers: Int?, levelColor: Int?) {
        val parts = listOfNotNull(minFloat?.toString(), referencePrice?.toString(), stickers?.takeIf { it > 0 }?.toString())
        if (parts.isNotEmpty()) setDescription(parts.joinToString("  "))
        if (levelColor != null) binding.goodsDescription.setTextColor(levelColor)
    }

    /**
     * Shows the asset of the row: [remark] when given, else its wear and (when [showTags]) the tags
     * of [extraInfo]'s goods. [level] is the seller's level, [gameId] the asset's game.
     */
    fun bindAsset(level: level.UserLevel?, assetInfo: AssetInfo, showTags: Boolean, remark: String?, extraInfo: com.netease.buff.market.model.Goods?, gameId: String) {
        setAssetInfo(extraInfo, assetInfo, showTags, remark)
    }

    /**
     * Opens the detail page of [assetInfo] (of [gameId]) from [originPage] on a tap of the row when
     * [clickable], through [transferContract]; [usePayWay] tells that the detail shows the pay ways.
     */
    fun bindRoute(
        assetInfo: AssetInfo,
        gameId: String,
        clickable: Boolean,
        originPage: OriginPage,
        transferContract: GoodsDetailRouter.TransferContract?,
        usePayWay: Boolean
    ) {
        updateAsset(this, assetInfo, clickForDetails = clickable, hoverOriginPage = originPage, goodsDetailInitContract = transferContract)
    }

    /** Loads the icon of [assetInfo] (of the game [appId]) from [url]. */
    fun setIcon(url: String?, appId: String, assetInfo: AssetInfo) = setIcon(url)

    // The rows of the selling panel's list (app.listing.sell.SellingItemViewHolder).

    /** Same as [setIcon]. */
    fun renderIcon(url: String?, appId: String, assetInfo: AssetInfo) = setIcon(url, appId, assetInfo)

    /** The price information under the name (e.g. the lowest price on sale), on the price line. */
    fun setSubInformation(text: CharSequence?) = setPrice(text)

    /** The names of the goods' [tags] on the description line (see [setExtraTexts]), in [tagStyle] (a "#rrggbb" colour) when it parses. */
    fun setGoodsTags(appId: String, tags: Map<String, com.netease.buff.market.model.GoodsTag>?, tagStyle: String?) {
        setExtraTexts(appId, tags, null)
        tagStyle?.let { runCatching { android.graphics.Color.parseColor(it) }.getOrNull() }?.let { binding.goodsDescription.setTextColor(it) }
    }

    /** The user's [tag] on the asset [assetId] (with its style [tagColor]) on the note line; none hides it. */
    fun setAssetTag(appId: String, assetId: String, tag: String?, tagColor: String?) = setPriceTexts(appId, assetId, tagColor, tag)

    /** The goods' [name] on the name line (none hides it) and the wear of [assetInfo] before the goods' texts. */
    fun setHeader(name: String?, assetInfo: AssetInfo?) {
        setNameVisible(name != null)
        name?.let { setName(it) }
        bindAsset(goodsId = null, assetInfo = assetInfo)
    }

    /**
     * A tap on the icon opens the detail of [assetInfo] (of the order [sellOrderId]) from [originPage],
     * paged over [relatedAssets]; the row of an [editable] item keeps its own taps. No asset opens nothing.
     */
    fun setAssetDetails(assetInfo: AssetInfo?, sellOrderId: String? = null, editable: Boolean = false, originPage: OriginPage,
                        relatedAssets: List<GoodsDetailItem>? = null) =
        bindDetails(assetInfo, sellOrderId, ignoresClick = editable, inventoryType = originPage, inspectEntries = relatedAssets)

    /**
     * Shows the short tags (wear, quality, rarity, ...) of a goods of [appId] (an app id or a game
     * name) from [tags] and [subTags], each in its colour, on the tags line; none hides it.
     */
    fun setTags(appId: String, tags: Map<String, com.netease.buff.market.model.GoodsTag>?, subTags: Map<String, com.netease.buff.market.model.GoodsTag>?) {
        val game = app.game.GameConfig.findGameName(appId) ?: appId
        val text = android.text.SpannableStringBuilder()
        com.netease.buff.market.model.GoodsTag.getSmallCardTags(game, subTags.orEmpty() + tags.orEmpty()).filter { it.first.isNotBlank() }.forEach { (label, color) ->
            if (text.isNotEmpty()) text.append("  ")
            text.append(label, android.text.style.ForegroundColorSpan(color), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.goodsTags.text = text
        binding.goodsTags.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Opens the detail page of [assetInfo] on a tap: with [detailItems] when given, else with an item
     * of the sell order [sellOrderId] from [originPage]. [isSelling] tells that the asset is on sale.
     */
    fun setupDetailClick(
        assetInfo: AssetInfo,
        sellOrderId: String? = null,
        isSelling: Boolean = false,
        originPage: OriginPage,
        detailItems: List<GoodsDetailItem>? = null
    ) {
        updateAsset(
            binding.goodsIconContainer, assetInfo, hoverSellOrderId = sellOrderId, hoverOriginPage = originPage,
            goodsDetailInitItems = detailItems
        )
    }

    // A user's remark or message on the row's item (goodsRemarkRow), and the asset's own remark.

    /**
     * Shows the user's message [remark] on the remark line, after the user's activity level
     * [badge] and the [tag] the market gives the user; a blank message hides the line.
     */
    fun setUserRemark(remark: CharSequence?, badge: level.UserLevel?, tag: String?) {
        binding.goodsRemarkAvatar.visibility = View.GONE
        val text = android.text.SpannableStringBuilder()
        if (!remark.isNullOrBlank()) {
            // The "X" is a placeholder that the level's badge draws over.
            badge?.let { text.append("X", it.createSpan(resources), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).append(" ") }
            tag?.takeIf { it.isNotBlank() }?.let { text.append("[").append(it).append("] ") }
            text.append(remark)
        }
        showRemarkLine(text)
    }

    /** Shows [remark] on the remark line after the avatar ([avatar], with its [decoration]) of the user who wrote it; none hides the line. */
    fun setRemark(remark: CharSequence?, avatar: String?, decoration: dc.VipType?) {
        binding.goodsRemarkAvatar.setAvatar(avatar, decoration)
        binding.goodsRemarkAvatar.visibility = if (remark.isNullOrBlank()) View.GONE else View.VISIBLE
        showRemarkLine(remark)
    }

    private fun showRemarkLine(text: CharSequence?) {
        binding.goodsRemark.text = text
        binding.goodsRemarkRow.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Shows the user's [remark] on the asset [assetId] (of [game]) on the note line, after the
     * remark's [remarkInfo] (its tag); no remark hides it.
     */
    fun setRemark(game: String, assetId: String, remark: String?, remarkInfo: String?) = setPriceTexts(game, assetId, remarkInfo, remark)

    /** Shows the asset of the row: its wear, and with [showDetails] also its name tag and paint seed. */
    fun setGoods(goods: com.netease.buff.market.model.Goods?, assetInfo: AssetInfo, showDetails: Boolean) =
        setAssetInfo(goods, assetInfo, showExtraInfo = showDetails)

    // The listing with bargains on it (bargain.ui.detail.GoodsBargainsHeaderView).

    /** Shows the names of the [stickers] on the item (of [appId]) and how many [gems] it carries on the description line. */
    @Suppress("UNUSED_PARAMETER")
    fun bindOwner(appId: String, stickers: List<com.netease.buff.market.model.AssetExtraSticker>?, gems: List<com.netease.buff.market.model.AssetExtraGem>?) {
        val names = stickers?.mapNotNull { it.name?.takeIf { n -> n.isNotBlank() } }.orEmpty().joinToString(", ").ifBlank { null }
        val gemCount = gems?.size?.takeIf { it > 0 }?.let { resources.getString(com.netease.buff.R.string.goods_gems_count, it) }
        setDescription(listOfNotNull(names, gemCount).joinToString("  "))
    }

    /** Shows the user's remark on the asset [assetId] (of [appId]) on the note line, in [textColor] on [background]. */
    @Suppress("UNUSED_PARAMETER")
    fun bindRemark(appId: String, assetId: String, textColor: Int, background: android.graphics.drawable.Drawable) =
        setNote(remark.RemarkFormatter.getRemark(assetId), textColor, background)

    /** Shows the state of the item on the state line: how long it stays untradable, when it is; otherwise nothing. */
    @Suppress("UNUSED_PARAMETER")
    fun bindStatus(goods: com.netease.buff.market.model.Goods?, assetInfo: AssetInfo) {
        setStateText(assetInfo.tradableCooldown?.takeIf { assetInfo.isTradeLocked })
    }

    /**
     * Makes a tap on the row open the detail of [assetInfo] (of the order [pageKey]) from
     * [originPage], paged over [selectableAction]; nothing opens unless [enabled].
     */
    fun bindMain(assetInfo: AssetInfo, pageKey: String?, enabled: Boolean, originPage: OriginPage, selectableAction: List<GoodsDetailItem>?) =
        updateAsset(this, assetInfo, clickForDetails = enabled, hoverable = enabled, hoverSellOrderId = pageKey, hoverOriginPage = originPage, goodsDetailInitItems = selectableAction)

    // The listing a bargain is made on (bargain.ui.BargainCreationActivity).

    /** Loads the icon of [assetInfo] (of [appId]) from [iconUrl]. */
    fun bindBasicInfo(iconUrl: String?, appId: String, assetInfo: AssetInfo) = setIcon(iconUrl, appId, assetInfo)

    /** Shows [subtitle] (the goods' name) on the row's name line. */
    fun bindSubtitle(subtitle: CharSequence) = setName(subtitle)

    /** Shows [price] in [color]. */
    fun bindPriceInfo(price: CharSequence?, color: Int) = setPrice(price, color)

    /** Shows the wear of [assetInfo] and, on the bargain page ([isBargainPage]), the names of [goods]' tags after it. */
    fun bindAssetInfo(assetInfo: AssetInfo, goods: com.netease.buff.market.model.Goods?, isBargainPage: Boolean) =
        setAssetInfo(goods, assetInfo, showTags = isBargainPage)

    /**
     * Makes a tap on the row open the detail of the sell order [sellOrderId] of [assetInfo] from
     * [originPage]; with [allowBargain] the detail offers bargaining, unless the row is on the
     * bargain page itself ([isForBargainPage]). The row shows no seller avatar here
     * ([showSellerAvatar]).
     */
    @Suppress("UNUSED_PARAMETER")
    fun bindSellerInfo(assetInfo: AssetInfo, showSellerAvatar: Boolean, allowBargain: Boolean, sellOrderId: String?, isForBargainPage: Boolean, originPage: OriginPage) {
        val detail = GoodsDetailItem(assetInfo.goodsId, assetInfo, originPage, sellOrderId = sellOrderId, showBargainButton = allowBargain && !isForBargainPage)
        updateAsset(this, assetInfo, hoverSellOrderId = sellOrderId, hoverOriginPage = originPage, goodsDetailInitItems = listOf(detail))
    }

    /** Shows how the seller delivers the item [assetId] ([mode], an order mode's value) on the state line. */
    @Suppress("UNUSED_PARAMETER")
    fun setSellerState(assetId: String, mode: String) {
        setStateText(order.OrderMode.values().firstOrNull { it.value == mode }?.let { resources.getString(it.labelResId) })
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
