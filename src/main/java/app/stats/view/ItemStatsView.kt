/*
 * Lays out one row of item stats: an avatar, then name, rarity, category, price and length
 * columns. Column widths come from the widest sample strings passed in, so header and data rows
 * built with the same strings line up. The companion does the width math with one lazily created
 * white, anti-aliased Paint sized by statsTextSize, measured against the screen width. It reads
 * AppContextHolder.context when it is first touched, so the context must be set before any
 * ItemStatsView is created. The constructor flag picks header texts and colors or a plain data
 * row.
 */
package app.stats.view

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import appcontext.AppContextHolder
import display.ScreenUtils
import com.netease.buff.databinding.ItemStatsBinding
import statsresources.ColorResources
import res.DimenResources
import res.StringResources
import util.LazyUtils
import util.ViewUtils

class ItemStatsView(isHeader: Boolean = false, context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, maxLength: String = "", maxPrice: String = "", maxCategory: String = "", maxRarity: String = "") :
        LinearLayoutCompat(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Resources and screen width are captured once, when the companion is first accessed.
         */
        private val sharedResources = AppContextHolder.context.resources
        private val sharedPaint: Lazy<Paint> = LazyUtils.lazy(initializer = PaintFactory)
        /**
         * Despite its name, this holds the full screen width in pixels. Being a val, it keeps the
         * value from first access.
         */
        private val textPadding: Int = ItemStatsView.screenWidth()
        private val measurePaint: Paint
            get() = ItemStatsView.sharedPaint.value

        private fun screenWidth(): Int {
            return ScreenUtils.screenWidth(AppContextHolder.context)
        }

        /**
         * Takes the larger of the label text and the widest rarity. For example, a 40px label and
         * a 65px maxRarity give 65.
         */
        fun rarityWidth(maxRarity: String): Int {
            return Math.max(ItemStatsView.measurePaint.measureText(AppContextHolder.context.getString(StringResources.rarityLabel)).toInt(), ItemStatsView.measurePaint.measureText(maxRarity)
                    .toInt())
        }

        // Width left over by the other columns, but never narrower than the header text or a date.
        fun remainingWidth(maxLength: String, maxPrice: String, maxCategory: String, maxRarity: String): Int {
            // This is the screen width minus the 46dp avatar, three 12dp gaps and the four other
            // columns, and it can be negative. For example, with a 1080px screen at 3x density,
            // 138 + 108 + columns totalling 650 leaves 1080 - 896 = 184.
            val drawableRightWidth: Int = ItemStatsView.textPadding - (ViewUtils.dp(ItemStatsView.sharedResources, 46) + ViewUtils.dp(ItemStatsView.sharedResources, 12) * 3 + ItemStatsView.lengthWidth(maxLength) + ItemStatsView.rarityWidth(maxRarity) + ItemStatsView.categoryWidth(
                    maxCategory) + ItemStatsView.priceWidth(maxPrice))
            var maxWidth: Int = ViewUtils.dp(ItemStatsView.sharedResources, 8) + ItemStatsView.measurePaint.measureText(ItemStatsView.sharedResources.getString(StringResources.lengthHeader)).toInt()
            // Both floors add 8dp of padding to the measured text.
            val width = ViewUtils.dp(ItemStatsView.sharedResources, 8) + ItemStatsView.measurePaint.measureText("2018-04-04").toInt()
            if (maxWidth < width) {
                maxWidth = width
            }
            // The result is the largest of the header floor, the date floor and the leftover
            // space.
            if (maxWidth < drawableRightWidth) {
                maxWidth = drawableRightWidth
            }
            return maxWidth
        }

        fun priceWidth(maxPrice: String): Int {
            return Math.max(ItemStatsView.measurePaint.measureText(AppContextHolder.context.getString(StringResources.priceLabel)).toInt(), ItemStatsView.measurePaint.measureText(maxPrice)
                    .toInt())
        }

        fun categoryWidth(maxCategory: String): Int {
            return Math.max(ItemStatsView.measurePaint.measureText(AppContextHolder.context.getString(StringResources.categoryLabel)).toInt(), ItemStatsView.measurePaint.measureText(maxCategory)
                    .toInt())
        }

        fun lengthWidth(maxLength: String): Int {
            // Unlike the other columns, this adds a fixed 12dp to the measured text and has no
            // label floor.
            return ItemStatsView.measurePaint.measureText(maxLength).toInt() + ViewUtils.dp(ItemStatsView.sharedResources, 12)
        }

        fun totalWidth(maxLength: String, maxPrice: String, maxCategory: String, maxRarity: String): Int {
            // Sums every column, including remainingWidth, and subtracts the screen width, giving
            // how far the row overflows. remainingWidth is at least the leftover space, so this is
            // 0 when the leftover wins. If a floor of 220 beats a leftover of 184, it is 36.
            val i = (((ViewUtils.dp(ItemStatsView.sharedResources, 46) + ViewUtils.dp(ItemStatsView.sharedResources, 12) * 3) + ItemStatsView.lengthWidth(maxLength)) + ItemStatsView.rarityWidth(maxRarity)) + ItemStatsView.categoryWidth(maxCategory) + ItemStatsView.priceWidth(
                    maxPrice) + ItemStatsView.remainingWidth(maxLength, maxPrice, maxCategory, maxRarity) - ItemStatsView.textPadding
            if (i <= 0) {
                return 0
            }
            return i
        }
    }

    /**
     * Inflates into this view with attachToRoot true. The first access, in init, triggers the
     * inflation.
     */
    val binding: ItemStatsBinding by lazy { ItemStatsBinding.inflate(ViewUtils.layoutInflater(this), this, true) }

    /**
     * Serves as the initializer of sharedPaint, so it runs at most once, on the first measurement.
     */
    private object PaintFactory : () -> Paint {
        override fun invoke(): Paint {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.textSize = sharedResources.getDimension(DimenResources.statsTextSize)
            paint.color = Color.WHITE
            return paint
        }
    }

    fun setRarityColor(colorResId: Int) {
        binding.rarity.setTextColor(ViewUtils.resolveColor(this, colorResId))
        // Redraws so the new color shows at once.
        invalidate()
    }

    init {
        if (isHeader) {
            ViewUtils.show(binding.avatar)
            val params = binding.name.layoutParams
            // The header's name column is 46dp wider than the lengthWidth that data rows use for
            // their name column.
            params.width = ItemStatsView.lengthWidth(maxLength) + ViewUtils.dp(resources, 46)
            binding.name.setTextColor(ViewUtils.resolveColor(this, ColorResources.headerTextColor))
            binding.rarity.setTextColor(ViewUtils.resolveColor(this, ColorResources.headerTextColor))
            binding.category.setTextColor(ViewUtils.resolveColor(this, ColorResources.headerTextColor))
            binding.price.setTextColor(ViewUtils.resolveColor(this, ColorResources.headerTextColor))
            binding.length.setTextColor(ViewUtils.resolveColor(this, ColorResources.headerTextColor))
            binding.name.text = ViewUtils.resolveString(this, StringResources.nameHeader)
            binding.price.text = ViewUtils.resolveString(this, StringResources.priceHeader)
            binding.rarity.text = ViewUtils.resolveString(this, StringResources.rarityHeader)
            binding.length.text = ViewUtils.resolveString(this, StringResources.lengthHeader)
            binding.category.text = ViewUtils.resolveString(this, StringResources.categoryHeader)
        } else {
            ViewUtils.setVisible(binding.avatar)
            binding.name.layoutParams.width = ItemStatsView.lengthWidth(maxLength)
        }
        // These widths are applied in both modes, so rows given the same max strings align with
        // the header.
        binding.rarity.layoutParams.width = ItemStatsView.rarityWidth(maxRarity)
        binding.category.layoutParams.width = ItemStatsView.categoryWidth(maxCategory)
        binding.price.layoutParams.width = ItemStatsView.priceWidth(maxPrice)
        binding.length.layoutParams.width = ItemStatsView.remainingWidth(maxLength, maxPrice, maxCategory, maxRarity)
    }
}
