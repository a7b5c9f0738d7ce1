/*
 * Renders one payment-method row in a RecyclerView: icon, name with balance and tag spans, a
 * description message with an optional tappable icon, an optional "more" entry, an optional
 * combined-pay switch and a nested channel list. bindPayMethod is the main bind. It stores
 * position and data, which the root click listener from init and the channel-list clicks read
 * later, then calls bindMessage, bindMoreEntry and bindCombinePay. bindPayChannel is bound
 * separately and creates the ChannelListAdapter lazily; updateCombinedChannelAdapter and
 * refreshChannelAdapter push later state into that adapter. Every user action is forwarded to a
 * constructor lambda. Because data is lateinit, bindPayMethod must run before any row click.
 */
package pay.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.PayMethodItemBinding
import app.like.formatDefaultCurrency
import app.resources.ColorRes
import app.resources.DrawableIds
import app.resources.ResourceIds2
import app.text.IconTextSpan
import app.userinfo.config.DiscountTipsConfig
import app.util.DrawableUtils
import util.SpannableExtensions
import util.ViewUtils
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodInfoChildren
import com.netease.buff.userCenter.network.response.PayChannelInfoResponse
import payment.channel.ChannelListAdapter
import pay.view.PayMethodItem as SortType
import ui.dialog.HighlightTextFormatter

/**
 * The holder handles no action itself; each one goes to a lambda. selectedChannelMap is passed
 * unchanged to the channel adapter, and payMethodChannelInfo is looked up by payMethodId to decide
 * whether to show the bind-card discount tips.
 */
class PayMethodViewHolder(itemBinding: PayMethodItemBinding,
    val performOnClick: (Int, SortType) -> Unit,
    val showChildPayMethods: (PayMethodInfo, PayMethodInfoChildren?) -> Unit,
    private val onCombinePayCheckedChange : (SwitchCompat, Boolean, PayMethodInfo.SubPay, PayMethodInfo) -> Unit,
    private val showMorePayChannels : (position: Int, item: SortType) -> Unit,
    private val onAddBankCardClick : (entry: Entry) -> Unit,
    private val onPayChannelClick : (position: Int, item: SortType, payChannel : PayMethodInfo.PayChannel) -> Unit,
    private val selectedChannelMap: Map<String, PayMethodInfo.ChannelValue>,
    private val payMethodChannelInfo: Map<String, PayChannelInfoResponse.Data?>
                  ) : RecyclerView.ViewHolder(itemBinding.root) {
    val binding = itemBinding

    /**
     * Position from the latest bindPayMethod; the root click and channel-item clicks read it when
     * they fire, not when they are registered.
     */
    private var position = 0

    private lateinit var data: SortType



    /**
     * Resolved from the current theme on every read; it is the fallback colour for description
     * text that has no descriptionColor of its own.
     */
    val secondaryTextColor: Int
        get() {
            val typedValue = TypedValue()
            binding.root.context.theme.resolveAttribute(android.R.attr.textColorSecondary, typedValue, true)
            return typedValue.data
        }

    /**
     * Registered once per holder; the lambda reads position and data at click time, so it follows
     * whatever row was bound last.
     */
    init {
        ViewUtils.setClickListener(binding.root) {
            performOnClick(position, data)
        }
    }

    fun bindPayMethod(position: Int, data: SortType) {
        val payMethod = data.payMethod
        val isSelected = data.isSelected
        // Six views: a selected row shows them all, hides the checker and clears the background;
        // an unselected row hides them all.
        val count = arrayOf(binding.arrowView, binding.dividerView, binding.tagView, binding.bottomView,
            binding.priceView, binding.subPriceView).size
        if (isSelected) {
            for (i in 0 until count) {
                ViewUtils.show(arrayOf(binding.arrowView, binding.dividerView, binding.tagView, binding.bottomView,
                    binding.priceView, binding.subPriceView)[i])
            }
            ViewUtils.hide(binding.checkerView)
            binding.root.background = null
        } else {
            for (i in 0 until count) {
                ViewUtils.hide(arrayOf(binding.arrowView, binding.dividerView, binding.tagView, binding.bottomView,
                    binding.priceView, binding.subPriceView)[i])
            }
            // Only set when missing, so a row recycled from the selected state gets its background
            // back without reloading it on every bind.
            if (binding.root.background == null) {
                binding.root.background = ViewUtils.getDrawable(binding.root, DrawableIds.drawableLowerG)
            }
        }

        this@PayMethodViewHolder.position = position
        this@PayMethodViewHolder.data = data

        // A blank icon is hidden only on selected rows; unselected rows always show the icon view.
        // The image load below runs in both cases.
        if (isSelected) {
            if (payMethod.icon.isNullOrBlank()) {
                ViewUtils.hide(binding.iconView)
            } else {
                ViewUtils.show(binding.iconView)
            }
        } else {
            ViewUtils.show(binding.iconView)
        }
        ViewUtils.loadImage(binding.iconView, payMethod.icon, null)

        binding.nameView.run {
            val nameStr = SpannableStringBuilder()
            SpannableExtensions.append(nameStr, payMethod.name)
            // The balance is appended only to unselected rows, and only when it parses to a
            // positive number: "12.5" adds " (<formatted 12.5>)", while "0", "-3" or "abc" add
            // nothing.
            val balance = if (!isSelected) payMethod.balance?.toDoubleOrNull() else null
            if (balance != null && balance > 0) {
                SpannableExtensions.append(nameStr, " (")
                SpannableExtensions.append(nameStr, balance.formatDefaultCurrency())
                SpannableExtensions.append(nameStr, ")")
            }
            val resources = binding.root.resources
            // Each tag adds a space and a one-character placeholder; the tag's character style is
            // drawn over that character.
            payMethod.getTagsOrRecommended(resources)?.forEach { item ->
                SpannableExtensions.append(nameStr, " ")
                SpannableExtensions.append(nameStr, "X", item.toCharacterStyle(resources))
            }
            text = nameStr

            if (isSelected) {
                // Null, non-numeric and non-positive balances all show as the formatted 0, so "-3"
                // displays the same as "0".
                binding.priceView.text = (payMethod.balance?.toFloatOrNull()?.takeIf { it > 0f } ?: 0f).toDouble().formatDefaultCurrency()
            }
            setTextColor(ViewUtils.getColor(binding.root, if (payMethod.isPayMethodNameColorGray) {
                ColorRes.grayText
            } else  {
                ColorRes.primaryText
            }))
        }

        bindMessage(payMethod)

        bindMoreEntry(payMethod.moreEntry)

        bindCombinePay(payMethod, payMethod.combinedPay)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindMessage(payMethodInfo: PayMethodInfo) {
        // When a descriptionUrl is present, the view is shown with empty text, and the
        // description, children and icon area are all ignored.
        if (payMethodInfo.descriptionUrl != null) {
            ViewUtils.show(binding.messageView)
            binding.messageView.text = ""
            binding.root.setOnTouchListener(null)
        } else {

            // A blank description counts as no description.
            val descriptionSpanned = payMethodInfo.description?.takeIf { it.isNotBlank() }?.let {
                HighlightTextFormatter.format(it)
            }

            var messageText: SpannableStringBuilder? = null

            // messageText stays null only when there is neither a description nor children, and in
            // that case the view is hidden below.
            if (descriptionSpanned != null || payMethodInfo.children != null) {
                messageText = SpannableStringBuilder()

                if (descriptionSpanned != null) {
                    SpannableExtensions.appendSpans(messageText, descriptionSpanned, ForegroundColorSpan(payMethodInfo.descriptionColor ?: secondaryTextColor))
                }

                if (payMethodInfo.children != null) {
                    // The four-space gap is added only when description text comes before the
                    // icon.
                    val needGap = messageText.isNotEmpty()

                    if (needGap) {
                        SpannableExtensions.append(messageText, "    ")
                    }

                    // Draws the label text with a transparent drawable; the root touch listener
                    // set below makes this span tappable.
                    SpannableExtensions.append(messageText, "X", IconTextSpan(
                        drawable = ColorDrawable(Color.TRANSPARENT),
                        text = ViewUtils.getString(binding.root, ResourceIds2.resourceId2132019195),
                        textColor = ViewUtils.getColor(binding.root, ColorRes.tagColor),
                        textSize = ViewUtils.dp(binding.root.context.resources, 14),
                        marginEnd = 0,
                        drawableColor = 0
                    ))

                    // When the icon is the only content, a space follows it instead of preceding it
                    if (!needGap) {
                        SpannableExtensions.append(messageText, " ")
                    }
                }
            }

            binding.messageView.run {
                if (messageText == null) {
                    ViewUtils.hide(this)
                } else {
                    ViewUtils.show(this)
                    text = messageText
                }

                // Without children there is nothing to tap, so the root touch listener and touch
                // delegate are cleared; otherwise a recycled row would keep the previous item's
                // tap area.
                if (messageText != null && payMethodInfo.children != null) {

                    // lateinit lets the lambda refer to itself, so it can register itself again
                    // when the layout is not ready.
                    lateinit var clickUpdater: () -> Unit

                    clickUpdater = clickIcon@{
                        // The holder may be rebound to another pay method before layout runs; this
                        // identity check drops a stale update.
                        if (data.payMethod !== payMethodInfo) {
                            return@clickIcon
                        }

                        val layout = layout
                        // The layout is null until the text has been measured; the update is
                        // retried once after the next layout change.
                        if (layout == null) {
                            addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
                                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                                    v.removeOnLayoutChangeListener(this)
                                    clickUpdater()
                                }
                            })
                            return@clickIcon
                        }
                        val spanned = text as? Spanned ?: return@clickIcon
                        // Only the first IconTextSpan is used; its start and end offsets give the
                        // horizontal edges, and its line gives the top and bottom.
                        val spans = spanned.getSpans(0, spanned.length, IconTextSpan::class.java)
                        if (spans.isEmpty()) {
                            return@clickIcon
                        }
                        val span = spans[0]
                        val start = spanned.getSpanStart(span)
                        val end = spanned.getSpanEnd(span)
                        val startX = layout.getPrimaryHorizontal(start)
                        val endX = layout.getPrimaryHorizontal(end)
                        val line = layout.getLineForOffset(start)
                        val lineTop = layout.getLineTop(line)
                        val lineBottom = layout.getLineBottom(line)

                        // Expand range
                        val extent = ViewUtils.dp(binding.root.context.resources, 16)

                        // Position of this text view inside the root, minus its scrolling
                        val offsetX = left - scrollX
                        val offsetY = top - scrollY

                        // Example with startX=40, endX=100, offsetX=16 and extent=48 px: the area
                        // runs from 8 to 164. minOf and maxOf keep left ≤ right even when endX is
                        // smaller than startX.
                        val areaStartX = (startX.toInt() + offsetX - extent).toFloat()
                        val areaTopY = (lineTop + offsetY - extent).toFloat()
                        val areaEndX = (offsetX + endX.toInt() + extent).toFloat()
                        val areaBottomY = (offsetY + lineBottom + extent).toFloat()
                        val areaLeft = minOf(areaStartX, areaEndX)
                        val areaRight = maxOf(areaStartX, areaEndX)

                        // Touches on the root that end inside the icon area open the child pay methods
                        binding.root.setOnTouchListener { _, event ->
                            if (event.actionMasked == MotionEvent.ACTION_UP) {
                                val x = event.x
                                val y = event.y
                                if (areaLeft <= x && x <= areaRight && areaTopY <= y && y <= areaBottomY) {
                                    showChildPayMethods(payMethodInfo, payMethodInfo.children)
                                }
                            }
                            // Returning false leaves the event unconsumed, so the root's click
                            // listener (performOnClick) also runs on the same tap.
                            false
                        }

                    }

                    // The first attempt waits for the layout pass after the new text; the listener
                    // removes itself, so it fires once per bind.
                    addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            v.removeOnLayoutChangeListener(this)
                            clickUpdater()
                        }
                    })
                } else {
                    binding.root.setOnTouchListener(null)
                    binding.root.touchDelegate = null
                }
            }
        }
    }

    /**
     * A null entry hides the view; otherwise a tap jumps using the activity found from the root's
     * context.
     */
    fun bindMoreEntry(entry: Entry?) {
        if (entry != null) {
            val moreEntry = binding.moreEntry
            ViewUtils.show(moreEntry)
            ViewUtils.setClickListener(moreEntry) {
                entry.jump(ViewUtils.getActivity(binding.root.context))
            }
        } else {
            ViewUtils.hide(binding.moreEntry)
        }
    }


    /**
     * A null channelInfo hides the whole channel block. In that case updateCombinedChannelAdapter
     * shows the third-party price on the row itself.
     */
    fun bindPayChannel(position: Int, data: SortType, channelInfo : PayMethodInfo.ChannelInfo? , payMethodIsSelected: Boolean) {
        if(channelInfo == null) {
            ViewUtils.hide(binding.payChannelContainer)
        }
        else {
            ViewUtils.show(binding.payChannelContainer)

            binding.payChannelRow.let {
                // A null switchChannelBtnShow counts as false, which disables the row.
                ViewUtils.setEnabledState(it, channelInfo.switchChannelBtnShow ?: false)
                ViewUtils.setClickListener(it) {
                    showMorePayChannels(position, data)
                    // Opening more channels also dismisses visible tips and records the time,
                    // which starts the hidden window checked below.
                    if (binding.discountTips.isShown) {
                        DiscountTipsConfig.store.saveTipsHiddenTime(System.currentTimeMillis())
                        ViewUtils.hide(binding.discountTips)
                    }
                }
            }

            binding.channelNameView.text = channelInfo.switchChannelBtnText

            val channelBindFreeDiscount = payMethodChannelInfo[data.payMethod.payMethodId]
            // Tips are hidden first and shown only when an enabled notice exists and now lies
            // outside [hiddenTime, hiddenTime + expireSeconds×1000]. Example: hidden at T with
            // expireSeconds=86400 keeps them hidden until T+86,400,000 ms. With no stored time the
            // window is [0, expire], which has passed, so they show.
            ViewUtils.hide(binding.discountTips)
            if(channelBindFreeDiscount != null) {
                if(channelBindFreeDiscount.bindCardCouponNotice != null && (channelBindFreeDiscount.bindCardCouponNotice?.enabled == true)) {
                    // Multiplying by 1000L makes the seconds-to-milliseconds result a Long.
                    val expireSeconds = channelBindFreeDiscount.bindCardCouponNotice?.let { it.expireSeconds * 1000L } ?: 0L
                    val configTime = DiscountTipsConfig.store.getTipsHiddenTime() ?: 0L
                    val endTime = configTime + expireSeconds
                    val nowTime = System.currentTimeMillis()
                    if(!(configTime<=nowTime && nowTime <= endTime)) {
                        ViewUtils.show(binding.discountTips)
                    }
                }
            }

            binding.bindCardButton.let {
                ViewUtils.setEnabledState(it, channelInfo.isBindCardAvailable)
                // The click does nothing when bindCardEntry is null.
                ViewUtils.setClickListener(it) {
                    channelInfo.bindCardEntry?.let {
                        onAddBankCardClick(it)
                    }
                }
            }

            binding.channelDescView.text = channelInfo.bindCardEntryText

            binding.channelList.run {

                // The layout manager and adapter are created once per holder and reused. The
                // adapter's click reads the holder's current position and data, not this call's
                // arguments.
                if (this.layoutManager == null) {
                    this.layoutManager = LinearLayoutManager(binding.root.context)
                }

                if (this.adapter == null) {
                    this.adapter = ChannelListAdapter(
                        onItemClick = {
                            onPayChannelClick(this@PayMethodViewHolder.position, this@PayMethodViewHolder.data, it)
                        },
                        selectedChannelMap = selectedChannelMap
                    )
                }

                (this.adapter as ChannelListAdapter).updateData(channelInfo.payChannels, data.payMethod, payMethodIsSelected)

            }
        }

    }

    /**
     * Selected shows drawableB3 wrapped; unselected shows drawableP3 tinted with the primary text
     * colour.
     */
    fun updateCheckerIcon(isSelected: Boolean) {
        if (isSelected) {
            binding.checkerView.setImageDrawable(DrawableUtils.wrapDrawable(ViewUtils.getDrawable(binding.root, DrawableIds.drawableB3)))
        } else {
            binding.checkerView.setImageDrawable(DrawableUtils.tintDrawable(ViewUtils.getDrawable(binding.root, DrawableIds.drawableP3), ViewUtils.getColor(binding.root, ColorRes.primaryText)))
        }
    }

    /**
     * A null combined-pay info hides both the switch block and the row-level third-party price.
     */
    fun bindCombinePay(payMethodInfo: PayMethodInfo, combinedPayInfo: PayMethodInfo.SubPay?) {
        if (combinedPayInfo == null) {
            ViewUtils.hide(binding.combinedPayContainer)
            ViewUtils.hide(binding.thirdPartyPrice)
        } else {
            bindCombinePayContent(combinedPayInfo, payMethodInfo)
        }
    }

    /**
     * With no combined pay this does nothing. Without channel info the price is shown on the row;
     * otherwise it goes to the channel adapter, and the as? cast skips it when no adapter exists
     * yet.
     */
    fun updateCombinedChannelAdapter(channelInfo: PayMethodInfo.ChannelInfo?, combinedPayInfo: PayMethodInfo.SubPay?) {
        if (combinedPayInfo == null) {
            return
        }
        if(channelInfo == null) {
            if (combinedPayInfo.selected) {
                ViewUtils.show(binding.thirdPartyPrice)
                binding.thirdPartyPrice.setText(combinedPayInfo.thirdPartyPriceText)
            } else {
                ViewUtils.hide(binding.thirdPartyPrice)
            }
        }
        else {
            (binding.channelList.adapter as? ChannelListAdapter)?.updateThirdPartyPrice(combinedPayInfo.selected,combinedPayInfo.thirdPartyPriceText)
        }
    }

    fun refreshChannelAdapter() {
        (binding.channelList.adapter as? ChannelListAdapter)?.updateSelectedPosition()
    }

    fun bindCombinePayContent(combinedPayInfo: PayMethodInfo.SubPay, payMethodInfo: PayMethodInfo) {

        binding.run {
            // Removing the listener before setting isChecked keeps the restored state from firing
            // onCombinePayCheckedChange; it is attached again at the end of the block.
            combineSwitch.setOnCheckedChangeListener(null)
            ViewUtils.show(combinedPayContainer)
            combineSwitch.isChecked = combinedPayInfo.selected
            // Title and subtitle follow the stored selected flag, not the switch's later state; a
            // toggle reaches them only through the callback and a rebind.
            combinedTitleView.text = if (combinedPayInfo.selected) combinedPayInfo.switchOnTitle else combinedPayInfo.switchOffTitle
            combinedSubtitleView.text = if (combinedPayInfo.selected) combinedPayInfo.switchOnText else combinedPayInfo.switchOffText
            updateCombinedChannelAdapter(channelInfo = payMethodInfo.channelInfo, combinedPayInfo)
            combineSwitch.setOnCheckedChangeListener { _, isChecked ->
                onCombinePayCheckedChange(combineSwitch, isChecked, combinedPayInfo, payMethodInfo)
            }
        }
    }
}
