/*
 * Lays out a buy order's specific tags as coloured rounded-tag spans inside one text view,
 * breaking rows by hand from measured widths. The companion's bindSpecificTags does all the work.
 * It measures each tag with the text view's paint and inserts a newline when a tag would overflow
 * maxWidth. A tag wider than a whole row is cut short. It then sets the built text and shows the
 * view. The size values are shared by every instance and computed on first use.
 */
package com.netease.buff.buyOrder.view

import android.content.Context
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.databinding.BuyOrderGoodsItemFullWidthSpecificStylesBinding
import appcontext.AppContextHolder.appContext
import android.graphics.Color
import app.drawable2.ShapeDrawables
import span.SpecificTagSpan
import extensions.appendSpan
import util.dpToPx
import extensions.hide
import util.lazyValue
import extensions.show

class BuyOrderGoodsItemFullWidthSpecificStylesView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attributeSet, defStyle) {

    /**
     * Inflated into this layout, so the tag text view sits inside this view.
     */
    private val binding = BuyOrderGoodsItemFullWidthSpecificStylesBinding.inflate(LayoutInflater.from(context), this)

    val textView: AppCompatTextView by lazy {
        binding.specificStyles
    }

    companion object {
        /**
         * Sizes in pixels, converted from dp through the application resources and shared by all
         * instances.
         */
        val textSize by lazyValue { appContext.resources.dpToPx(10) }
        val padding by lazyValue { appContext.resources.dpToPx(6) }
        val margin by lazyValue { appContext.resources.dpToPx(2) }
        val borderWidth by lazyValue { appContext.resources.dpToPx(1) }

        /** The colour of a tag ("#RRGGBB"); grey when it has none or it can't be read. */
        private fun colorOf(color: String?): Int = color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.GRAY

        /**
         * maxWidth is in pixels and is the width each row may fill. An empty list hides the view
         * and returns before the text view is touched, so whatever text it held stays there.
         */
        fun bindSpecificTags(view: BuyOrderGoodsItemFullWidthSpecificStylesView, specific: List<BuyOrder.SpecificTag>, maxWidth: Int) {
            val textView = view.textView

            if (specific.isEmpty()) {
                view.hide()
                return
            }

            val spannableStringBuilder = SpannableStringBuilder()
            var currentRowWidth = 0

            specific.forEach {
                val tagHeightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    textSize = BuyOrderGoodsItemFullWidthSpecificStylesView.textSize.toFloat()
                    style = Paint.Style.FILL
                }

                // Every tag gets the same height, the largest measure over the whole list. It is
                // non-null here because the empty case already returned.
                val tagHeight = specific.map { _ ->
                    SpecificTagSpan.measure(tagHeightPaint, margin)
                }.maxOrNull()

                // Width the tag would take with padding on both sides; for example, 40px of text
                // with 12px padding gives 64px.
                val textWidth = textView.paint.measureText(it.text) + (2 * padding)
                if (textWidth > maxWidth) {
                    // The tag does not fit on a line at all: cut it short and end the line after it
                    val number = maxWidth / textView.paint.measureText(it.text, 0, 1).toInt()
                    val text = "${it.text.substring(0, number.coerceAtMost(it.text.length))}..."

                    spannableStringBuilder.appendSpan(
                            text,
                            SpecificTagSpan(
                                    drawable = ShapeDrawables.createFilledRoundRect(colorOf(it.color)),
                                    text = text,
                                    textColor = colorOf(it.color),
                                    textSize = textSize,
                                    padding = padding,
                                    margin = margin,
                                    specificTagHeight = tagHeight,
                                    borderWidth = borderWidth
                            )
                    )
                    // The spacer and newline end the row after the shortened tag. Resetting the
                    // width makes the next tag start on a fresh row.
                    spannableStringBuilder.appendSpan(text = "  ")
                    spannableStringBuilder.appendSpan(text = "\n")
                    currentRowWidth = 0
                    return@forEach
                }

                // Start a new line when the tag does not fit into the rest of the current one
                if ((textView.paint.measureText("${it.text} ") + (2 * padding)).toInt() + currentRowWidth > maxWidth) {
                    spannableStringBuilder.appendSpan(text = "\n")
                    currentRowWidth = 0
                }

                val builtSpan = SpecificTagSpan(
                        drawable = ShapeDrawables.createFilledRoundRect(colorOf(it.color)),
                        text = it.text,
                        textColor = colorOf(it.color),
                        textSize = textSize,
                        padding = padding,
                        margin = margin,
                        specificTagHeight = tagHeight,
                        borderWidth = borderWidth
                )
                spannableStringBuilder.appendSpan(
                        it.text,
                        builtSpan
                )
                // Two spaces separate this tag's span from the next one.
                spannableStringBuilder.appendSpan(text = "  ")
                currentRowWidth += (textView.paint.measureText("${it.text} ") + (2 * padding)).toInt()
            }

            // The text is set before the view is shown, so it appears with its new tags.
            textView.text = spannableStringBuilder
            view.show()
        }
    }

    init {
        // Full width, with height following the wrapped rows.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
