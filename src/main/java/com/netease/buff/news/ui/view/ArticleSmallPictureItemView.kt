/*
 * Lays out an article card horizontally: a vertical stack of title and author line that takes the
 * remaining width, then a fixed 112 by 72 dp picture. render fills both from an item and never
 * makes the author line clickable.
 */
package com.netease.buff.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.netease.buff.R
import com.netease.buff.news.model.BuffNews
import extensions.loadImage
import util.dpToPx

/** An article card with the title and author line on the left and one small picture on the right. */
class ArticleSmallPictureItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val titleView = ArticleItemTexts.textView(context, 15f, R.color.text_main, 2)
    private val authorView = ArticleItemTexts.textView(context, 12f, R.color.text_secondary, 1)
    private val pictureView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = resources.dpToPx(12)
        setPadding(padding, padding, padding, padding)
        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleView)
            addView(authorView)
        }
        // Zero width with weight 1 lets the texts fill whatever width the picture leaves.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // The picture's start margin reuses the 12 dp padding value.
        addView(pictureView, LayoutParams(resources.dpToPx(112), resources.dpToPx(72)).apply { marginStart = padding })
    }

    /** Shows [item]; the author line opens nothing here. */
    fun render(position: Int, item: BuffNews, parentPageName: String?, searchText: String?, allowShowOnTopIcon: Boolean) {
        titleView.text = ArticleItemTexts.title(context, item, searchText, allowShowOnTopIcon)
        ArticleItemTexts.bindAuthor(authorView, item, authorClickable = false)
        val picture = item.pictures?.firstOrNull()
        // The picture is hidden when the item has no pictures; otherwise only the first one is
        // shown.
        pictureView.visibility = if (picture == null) GONE else VISIBLE
        // The url is passed on even when it is null because there is no picture.
        pictureView.loadImage(picture?.url, centerCrop = true)
    }
}
