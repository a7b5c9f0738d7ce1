/*
 * Describes a wear filter as an optional min and max bound, checked against the item's permitted
 * interval. It flags two special cases: a range covering the whole interval and the -1/-1 pair.
 * RangeItem and Config describe the preset ranges offered, with Config holding the permitted
 * bounds and the preset list. formatWear turns a wear value into text with two to four decimals.
 * All three classes compare field by field, with doubles compared through compareTo or boxed
 * equals.
 */
package app.market.filterconfig

import extensions.format
import kotlin.math.roundToInt

class PaintWearRange(
    var minPaintWear: Double?,
    var maxPaintWear: Double?,
    val permittedMinValue: Double,
    val permittedMaxValue: Double,
    val customized: Boolean
) {
    /**
     * Computed once at construction from the values passed in, so assigning minPaintWear or
     * maxPaintWear later does not update it. A null bound counts as open: with a permitted
     * interval of 0 to 1, the pair null/1.0 gives true and 0.15/1.0 gives false.
     */
    val isWithinPermittedRange = (minPaintWear == null || minPaintWear!! <= permittedMinValue) && (maxPaintWear == null || maxPaintWear!! >= permittedMaxValue)

    // Both bounds equal -1 and lie below the permitted range
    val isFullyOutside = minPaintWear != null
            && minPaintWear == "-1".toDouble()
            && minPaintWear == maxPaintWear
            && minPaintWear!! < permittedMinValue
            && maxPaintWear!! < permittedMaxValue

    /** Same as [minPaintWear]. */
    val min: Double? get() = minPaintWear

    /** Same as [maxPaintWear]. */
    val max: Double? get() = maxPaintWear

    /** Same as [isWithinPermittedRange]: the range puts no limit on the wear. */
    val isAll: Boolean get() = isWithinPermittedRange

    /** Same as [isFullyOutside]: the "no limit" pair -1/-1. */
    val isUnlimited: Boolean get() = isFullyOutside

    /** Same as [customized]. */
    val isCustom: Boolean get() = customized

    /**
     * One preset entry: a list of doubles plus an optional display name and decimal count, both
     * nullable and handled as such in equals and hashCode.
     */
    class RangeItem constructor(
        val range: List<Double>,
        val defaultDisplayName: String? = null,
        val decimalPlaces: Int? = null
    ) {
        /** Same as [defaultDisplayName]. */
        val name: String? get() = defaultDisplayName

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RangeItem) return false

            if (range != other.range) return false
            if (defaultDisplayName != other.defaultDisplayName) return false
            if (decimalPlaces != other.decimalPlaces) return false

            return true
        }

        override fun hashCode(): Int {
            var result = range.hashCode()
            result = 31 * result + (defaultDisplayName?.hashCode() ?: 0)
            result = 31 * result + (decimalPlaces?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "RangeItem(range=$range, defaultDisplayName=$defaultDisplayName, decimalPlaces=$decimalPlaces)"
        }
    }

    class Config(
        val minPaintWear: Double,
        val maxPaintWear: Double,
        val ranges: List<PaintWearRange.RangeItem>
    ) {
        /**
         * Calls using the names minRange, maxRange and choices resolve to the invoke below, which
         * only forwards to the constructor.
         */
        companion object {
            /** The same config under the names of the goods page's trade-up list. */
            operator fun invoke(minRange: Double, maxRange: Double, choices: List<PaintWearRange.RangeItem>): Config =
                Config(minPaintWear = minRange, maxPaintWear = maxRange, ranges = choices)
        }

        /** Same as [minPaintWear]. */
        val min: Double get() = minPaintWear

        /** Same as [maxPaintWear]. */
        val max: Double get() = maxPaintWear

        /** Same as [ranges]. */
        val choices: List<PaintWearRange.RangeItem> get() = ranges

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Config) return false

            // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees
            // with the Double.hashCode used below.
            if (minPaintWear.compareTo(other.minPaintWear) != 0) return false
            if (maxPaintWear.compareTo(other.maxPaintWear) != 0) return false
            if (ranges != other.ranges) return false

            return true
        }

        override fun hashCode(): Int {
            var result = minPaintWear.hashCode()
            result = 31 * result + maxPaintWear.hashCode()
            result = 31 * result + ranges.hashCode()
            return result
        }

        override fun toString(): String {
            return "Config(minPaintWear=$minPaintWear, maxPaintWear=$maxPaintWear, ranges=$ranges)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaintWearRange) return false

        // The bounds are compared boxed, so two nulls are equal and a null never equals a number.
        // Double.equals semantics apply, matching the compareTo checks used for the permitted
        // bounds.
        if ((minPaintWear as Any?) != other.minPaintWear) return false
        if ((maxPaintWear as Any?) != other.maxPaintWear) return false
        if (permittedMinValue.compareTo(other.permittedMinValue) != 0) return false
        if (permittedMaxValue.compareTo(other.permittedMaxValue) != 0) return false
        if (customized != other.customized) return false

        return true
    }

    override fun hashCode(): Int {
        var result = minPaintWear?.hashCode() ?: 0
        result = 31 * result + (maxPaintWear?.hashCode() ?: 0)
        result = 31 * result + permittedMinValue.hashCode()
        result = 31 * result + permittedMaxValue.hashCode()
        result = 31 * result + customized.hashCode()
        return result
    }

    override fun toString(): String {
        return "PaintWearRange(minPaintWear=$minPaintWear, maxPaintWear=$maxPaintWear, permittedMinValue=$permittedMinValue, permittedMaxValue=$permittedMaxValue, customized=$customized)"
    }

    companion object {
        // Uses as few decimal places (2 to 4) as the value needs
        fun formatWear(value: Double): String {
            // Rounds to four decimals as an integer, then drops trailing zero digits. For example,
            // 0.15 gives 1500 and prints 0.15, 0.155 gives 1550 and prints 0.155, and 0.1234
            // prints 0.1234. A NaN value makes roundToInt throw.
            val scaled = (value * 10000).roundToInt()
            return when {
                scaled % 100 == 0 -> value.format("%.2f")
                scaled % 10 == 0 -> value.format("%.3f")
                else -> value.format("%.4f")
            }
        }
    }
}
