package com.netease.buff.fast_auction.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * A wheel of auction closing times. Each entry is a [DisplayItem]; turning the wheel reports the
 * entry now in the middle to [listener].
 */
class ClosingTimeWheelPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs) {

    /** A closing time: its position [index] on the wheel and the time itself in [millis]. */
    open class Item(val index: Int, val millis: Long)

    /** A closing time with the [text] the wheel shows for it. */
    class DisplayItem(index: Int, millis: Long, val text: String) : Item(index, millis)

    interface OnTimeSelectedListener {
        fun onTimeSelected(item: DisplayItem?)
    }

    var listener: OnTimeSelectedListener? = null

    private var items: List<DisplayItem> = emptyList()

    init {
        wrapSelectorWheel = false
        setOnValueChangedListener { _, _, newVal -> listener?.onTimeSelected(items.getOrNull(newVal)) }
    }

    /** Shows [items] on the wheel with the one at [selectedIndex] in the middle. */
    fun setItems(items: List<DisplayItem>, selectedIndex: Int) {
        this.items = items
        displayedValues = null
        minValue = 0
        maxValue = (items.size - 1).coerceAtLeast(0)
        displayedValues = if (items.isEmpty()) null else items.map { it.text }.toTypedArray()
        value = selectedIndex.coerceIn(0, maxValue)
    }

    /** The entry in the middle of the wheel. */
    val selectedItem: DisplayItem? get() = items.getOrNull(value)
}
