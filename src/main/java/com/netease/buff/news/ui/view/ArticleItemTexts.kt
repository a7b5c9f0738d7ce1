/*
 * Builds the texts both article card views share: the title with search matches highlighted and an
 * optional on-top prefix, the author line, and the one-style text views the cards lay out.
 */
package com.netease.buff.news.ui.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.listing.router.UserProfileNavigator
import com.netease.buff.R
import com.netease.buff.news.model.BuffNews
import extensions.setOnClick
import ui.dialog.HighlightTextFormatter
import util.findActivity

/** The texts both article card layouts show: the title (with [searchText] marked) and the author line. */
internal object ArticleItemTexts {

    fun title(context: Context, item: BuffNews, searchText: String?, allowShowOnTopIcon: Boolean): CharSequence {
        // Falls back to the summary, then to an empty string, when the title is missing.
        val title = item.title ?: item.summary ?: ""
        val marked = if (searchText.isNullOrBlank()) title else HighlightTextFormatter.highlight(title, searchText, ContextCompat.getColor(context, R.color.text_highlight))
        // The prefix is joined with TextUtils.concat so the highlight spans of the title are kept.
        return if (allowShowOnTopIcon && item.isTop == true) TextUtils.concat(context.getString(R.string.news_on_top_prefix), marked) else marked
    }

    /**
     * The timestamp is in seconds, so it is multiplied by 1000 to get milliseconds. Blank parts
     * are dropped, so a blank nickname leaves only the date, and the two parts are joined by two
     * spaces.
     */
    fun authorLine(item: BuffNews): String =
        listOf(item.author.nickname, HighlightTextFormatter.formatDate(item.timestamp * 1000L)).filter { it.isNotBlank() }.joinToString("  ")

    fun bindAuthor(view: TextView, item: BuffNews, authorClickable: Boolean) {
        view.text = authorLine(item)
        if (authorClickable) {
            view.setOnClick { UserProfileNavigator.openProfile(view.context.findActivity(), item.author.id) }
        } else {
            // Clearing the listener and the clickable flag undoes an earlier clickable bind when
            // the view is reused.
            view.setOnClickListener(null)
            view.isClickable = false
        }
    }

    fun textView(context: Context, sizeSp: Float, colorRes: Int, maxLines: Int): TextView = TextView(context).apply {
        textSize = sizeSp
        setTextColor(ContextCompat.getColor(context, colorRes))
        this.maxLines = maxLines
        ellipsize = TextUtils.TruncateAt.END
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }
}
