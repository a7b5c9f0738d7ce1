package com.netease.buff.text_search.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.search2.SuggestItemListener
import com.netease.buff.text_search.model.SuggestItem
import extensions.dp
import extensions.onClick

/**
 * The suggestion list under the search field: at most the number given to [setItemListener]
 * rows, the typed text shown bold in each; picking a row goes to the listener.
 */
class SuggestView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private val items = mutableListOf<SuggestItem>()
    private var searchText: String = ""
    private var maxCount: Int = Int.MAX_VALUE
    private var listener: SuggestItemListener? = null

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = SuggestAdapter()
    }

    /** Shows at most [maxCount] rows and reports picks to [listener]. */
    fun setItemListener(maxCount: Int, listener: SuggestItemListener) {
        this.maxCount = maxCount
        this.listener = listener
    }

    /** Shows [items], found for [searchText]. */
    fun setSuggestions(items: List<SuggestItem>, searchText: String) {
        this.items.clear()
        this.items.addAll(items.take(maxCount))
        this.searchText = searchText
        adapter?.notifyDataSetChanged()
    }

    private class SuggestHolder(val textView: TextView) : ViewHolder(textView) {
        var item: SuggestItem? = null
    }

    private inner class SuggestAdapter : Adapter<SuggestHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestHolder {
            val padding = parent.resources.dp(12)
            val textView = TextView(parent.context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                setPadding(padding, padding, padding, padding)
                maxLines = 1
            }
            val holder = SuggestHolder(textView)
            textView.onClick {
                holder.item?.let { listener?.onSuggestItemSelected(it) }
            }
            return holder
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: SuggestHolder, position: Int) {
            val item = items[position]
            holder.item = item
            val text = SpannableString(item.text)
            val start = item.text.indexOf(searchText, ignoreCase = true)
            if (searchText.isNotEmpty() && start >= 0) {
                text.setSpan(StyleSpan(Typeface.BOLD), start, start + searchText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            holder.textView.text = text
        }
    }
}
