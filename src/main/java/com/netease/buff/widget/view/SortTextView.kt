/*
 * Shows a text label whose end-side icon and text colour reflect one of three sort states, read at
 * construction from the sortOrder XML attribute. Every change made through setOrder restyles the
 * view, toggles its selected state and then notifies onOrderChanged, in that order. The listener
 * is still null while the init block runs, so the starting order is applied without a callback.
 */
package com.netease.buff.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.resources.ColorRes
import res.DrawableRes
import res.StyleableRes
import util.dpToPx
import extensions.resolveColor
import utils.resolveDrawable
import android.graphics.drawable.Drawable

class SortTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Ordinals ASC 0, DESC 1 and NONE 2 are what the integer sortOrder attribute is compared
     * against.
     */
    enum class SortOrder {
        ASC, DESC, NONE
    }

    var onOrderChanged: ((SortOrder) -> Unit)? = null

    /**
     * Assigning this field directly changes neither the icon, the colour nor the selected state;
     * setOrder does.
     */
    @JvmField
    var currentOrder = SortOrder.NONE

    private fun setCurrentOrder(value: SortOrder) {
        currentOrder = value

        applyOrderStyle(value)

        // Selected is true for ASC and DESC only, so state-based styling can react to an active
        // sort.
        isSelected = value != SortOrder.NONE

        onOrderChanged?.invoke(value)
    }

    init {
        currentOrder = SortOrder.NONE

        compoundDrawablePadding = dpToPx(resources, 2)

        val a = context.theme.obtainStyledAttributes(attrs, StyleableRes.SortTextView, defStyleAttr, 0)
        try {
            // A missing attribute falls back to NONE's ordinal 2, and an unknown value such as 5
            // also yields NONE.
            currentOrder = when (a.getInteger(StyleableRes.SortTextView_sortOrder, SortOrder.NONE.ordinal)) {
                SortOrder.ASC.ordinal -> SortOrder.ASC
                SortOrder.DESC.ordinal -> SortOrder.DESC
                SortOrder.NONE.ordinal -> SortOrder.NONE
                else -> SortOrder.NONE
            }
        } finally {
            a.recycle()
        }

        setCurrentOrder(currentOrder)
    }

    fun applyOrderStyle(order: SortOrder) {
        when (order) {
            SortOrder.ASC -> {
                updateCompoundDrawables(right = resolveDrawable(DrawableRes.ic_sort_ascending))
                setTextColor(resolveColor(ColorRes.text_active))
            }
            SortOrder.DESC -> {
                updateCompoundDrawables(right = resolveDrawable(DrawableRes.ic_sort_descending))
                setTextColor(resolveColor(ColorRes.text_active))
            }
            SortOrder.NONE -> {
                updateCompoundDrawables(right = resolveDrawable(DrawableRes.ic_sort_none))
                setTextColor(resolveColor(ColorRes.text_inactive))
            }
        }
    }

    fun setOrder(order: SortOrder) {
        setCurrentOrder(order)
    }

    /** Shows [right] at the end side of the text, keeping the other compound drawables. */
    private fun updateCompoundDrawables(right: Drawable?) {
        val current = compoundDrawablesRelative
        setCompoundDrawablesRelativeWithIntrinsicBounds(current[0], current[1], right, current[3])
    }
}
