package com.netease.buff.bookmark.ui.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.like.CurrencyFormatter
import com.netease.buff.R
import extensions.getColorCompat

/**
 * The header of a bookmark list: how many items it holds and what they are worth together. The
 * totals come with each page ([setValuation]) and drop as items leave the list ([removeValuation]).
 */
class ListValuationHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val textView = TextView(view.context).apply {
        gravity = Gravity.CENTER
        textSize = 11f
        setTextColor(getColorCompat(R.color.header_text))
        (view as ViewGroup).addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private var count = 0

    private var total = 0.0

    /** Shows [count] items worth [total] (default currency) in all. */
    fun setValuation(count: Int, total: Double) {
        this.count = count
        this.total = total
        render()
    }

    /** One item worth [price] left the list. */
    fun removeValuation(price: Double) {
        count = (count - 1).coerceAtLeast(0)
        total = (total - price).coerceAtLeast(0.0)
        render()
    }

    private fun render() {
        textView.text = itemView.resources.getString(R.string.total_count_and_value, count, CurrencyFormatter.formatCurrencyFromDefault(total))
    }
}
