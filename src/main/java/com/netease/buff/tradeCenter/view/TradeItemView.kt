/*
 * A card-style ConstraintLayout that shows one trade item: a goods icon, a color bar, a title with
 * a batch count, an optional description, an action button and a bar with the trade partner's
 * Steam info. Callers push data in through bindGoods, bindSteamInfo, setDesc and bindAction, each
 * of which shows or hides its own child views. The spinning refresh icon is shared state.
 * bindSteamInfo installs refreshDrawable, while startRefresh and cancelRefresh drive refreshAnim
 * over that drawable's level.
 */
package com.netease.buff.tradeCenter.view

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.RotateDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui2.ViewAnimator
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.buff.databinding.TradeItemBinding
import app.endpoints.ApiEndpoints
import image.BannerImageCallback
import kotlin.math.PI
import kotlin.math.cos
import com.netease.buff.R
import extensions.dp
import extensions.drawable
import extensions.formatString
import extensions.getDrawableCompat
import extensions.hide
import util.launchable
import extensions.loadImage
import extensions.onClick
import utils.setForegroundCompat
import extensions.show
import extensions.string

class TradeItemView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Text and color for the description line; setDesc hides the line when it gets null instead of
     * one of these.
     */
    data class Desc(val text: CharSequence, val color: Int)

    var assets: List<AssetInfo>? = null

    /**
     * The first access inflates the layout with this view as the parent, and every bind method
     * reaches its children through it.
     */
    val binding by lazy { TradeItemBinding.inflate(LayoutInflater.from(context), this) }

    /**
     * RotateDrawable maps level 0..10000 onto fromDegrees..toDegrees, so level 5000 draws the icon
     * turned 180° about its center.
     */
    private val refreshDrawable by lazy {
        RotateDrawable().apply {
            drawable = context.resources.getDrawableCompat(R.drawable.ic_refresh)
            pivotX = 0.5f
            pivotY = 0.5f
            fromDegrees = 0f
            toDegrees = 360f
        }
    }

    /**
     * Animates the drawable's "level" from 0 to 10000 every 500 ms, which is one full turn. A
     * repeatCount of -1 is ValueAnimator.INFINITE, so it spins until cancelRefresh ends it.
     */
    private val refreshAnim by lazy {
        ObjectAnimator.ofInt(refreshDrawable, "level", 0, 10000)
            .apply {
                duration = 500L
                repeatCount = -1
            }
    }

    init {
        // When the view is built in code it has no params yet, so a 0x0 placeholder is created and
        // then forced to full width and wrapped height.
        layoutParams = (layoutParams ?: ViewGroup.LayoutParams(0, 0)).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.__state_animator)
        setForegroundCompat(drawable(R.drawable.card_foreground))
        val padding = resources.dp(8)
        setPadding(padding, padding, padding, padding)
        // With clipping off, children may draw into the 8 dp padding around the card.
        clipToPadding = false
        setBackgroundResource(R.drawable.card_background)
    }

    /**
     * Resets to opaque, then pulses the alpha once over 1000 ms.
     */
    fun pulseAlpha() {
        alpha = 1f
        ViewAnimator.animate({
            // Two pulses between 0.5 and 1 over the animation
            val ratio = (cos(it * 4 * PI).toFloat() + 3) / 4
            alpha = ratio
        }, 1000L)
    }

    /**
     * end() jumps to level 10000, which is 360° and looks the same as the starting pose.
     */
    fun cancelRefresh() {
        refreshAnim.end()
    }

    /**
     * A blank text hides the button. Otherwise a null onClick leaves it visible but not clickable.
     * The button is returned so the caller can configure it further.
     */
    fun bindAction(text: String, onClick: (() -> Unit)? = null): ProgressButton {
        return binding.action.also { button ->
            if (text.isBlank()) {
                button.hide()
            } else {
                button.setText(text)
                button.show()
                if (onClick != null) {
                    button.onClick { onClick() }
                } else {
                    button.isClickable = false
                }
            }
        }
    }

    fun setDesc(desc: Desc?) {
        if (desc == null) {
            binding.desc.hide()
        } else {
            binding.desc.show()
            binding.desc.text = desc.text
            binding.desc.setTextColor(desc.color)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindGoods(displayGoods: Goods?, assetInfo: AssetInfo?, goodsCount: Int) {
        // The asset's own icon URL takes precedence, and the goods icon is only the fallback.
        binding.iconImage.loadImage(assetInfo?.extraInfo?.nonBlankIconUrl ?: displayGoods?.iconUrl, placeholder = BannerImageCallback(drawable(R.drawable.goods_icon_placeholder)), centerCrop = true, scaleType = ImageView.ScaleType.CENTER_CROP, width = resources.dp(32), height = resources.dp(32))
        val goodsColor = displayGoods?.displayColor
        if (goodsColor == null) {
            binding.colorBar.hide()
        } else {
            binding.colorBar.show()
            binding.colorBar.setBackgroundColor(goodsColor)
        }
        // A count badge appears only for a batch. For goodsCount 3 the label shows 3, while 1 or 0
        // hides it.
        if (displayGoods != null && goodsCount > 1) {
            binding.batchGoodsBg.show()
            binding.label.show()
            binding.label.text = formatString(R.string.template_formatNumber2, goodsCount)
        } else {
            binding.batchGoodsBg.hide()
            binding.label.hide()
        }
        if (displayGoods != null) {
            binding.title.show()
            // Same test as goodsCount > 1. A batch title gets the expand text appended, and a
            // single item gets the "more" text instead.
            if (goodsCount.let { it > 1 }) {
                binding.title.setMoreText(string(R.string.text_expand))
                binding.title.text = displayGoods.name + string(R.string.text_expand)
            } else {
                binding.title.setMoreText(string(R.string.text_more))
                binding.title.text = displayGoods.name
            }
        } else {
            binding.title.hide()
        }
    }

    fun bindSteamInfo(info: P2PTradePartnerSteamInfoDisplay?) {
        binding.apply {
            // A null info hides the whole bar, and its children keep whatever state they had
            // before.
            if (info == null) {
                steamInfoBar.hide()
            } else {
                steamInfoBar.show()

                if (info.isInfoPrivate) {
                    infoPrivateHelp.show()
                    infoPrivateHelp.onClick {
                        WebActivity.launch(context.launchable, url = ApiEndpoints.helpTradeMismatch(), title = resources.getString(R.string.title_faq))
                    }
                } else {
                    infoPrivateHelp.hide()
                }
                if (info.hasSteamLevel) {
                    // The !! relies on hasSteamLevel being true only when steamLevel is
                    // non-null; hasSteamAge and steamAge below follow the same rule.
                    P2PTradePartnerSteamInfoDisplay.bindSteamLevel(steamLevel, info.steamLevel!!, info.steamLevelTextColor, info.steamLevelBackgroundColor)
                    steamLevel.show()
                } else {
                    steamLevel.hide()
                }
                if (info.hasSteamAge) {
                    P2PTradePartnerSteamInfoDisplay.bindSteamAge(steamAge, info.steamAge!!)
                    steamAge.show()
                } else {
                    steamAge.hide()
                }

                if (info.steamName != null) {
                    steamName.text = info.steamName
                    steamName.show()
                } else {
                    steamName.hide()
                }

                // The refresh icon shows only when at least one Steam value is present. A private
                // profile with no level, age or name gets the help icon but no refresh.
                if (info.hasSteamLevel || info.hasSteamAge || info.steamName != null) {
                    refresh.setImageDrawable(refreshDrawable)
                    refresh.show()
                } else {
                    refresh.hide()
                }
            }
        }
    }

    fun startRefresh() {
        refreshAnim.start()
    }

    /**
     * The handler goes on the whole info bar, not only the refresh icon. A null listener still
     * installs a click handler that does nothing.
     */
    fun setOnRefreshListener(listener: (() -> Unit)?) {
        binding.steamInfoBar.onClick { listener?.invoke() }
    }

}
