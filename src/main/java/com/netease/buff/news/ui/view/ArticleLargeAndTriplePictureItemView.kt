/*
 * Lays out an article card vertically: title, a horizontal row of pictures, then the author line.
 * render refills the picture row on every call, taking three pictures for the triple layout and
 * one otherwise, and hides the row when the item has none.
 */
package com.netease.buff.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.netease.buff.R
import com.netease.buff.news.model.ArticleLayoutType
import com.netease.buff.news.model.BuffNews
import extensions.loadImage
import util.dpToPx

/**
 * An article card with the title above its pictures: one wide picture for the large layout, three
 * side by side for the triple one; the author line below.
 */
class ArticleLargeAndTriplePictureItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val titleView = ArticleItemTexts.textView(context, 15f, R.color.text_main, 2)
    private val picturesView = LinearLayout(context).apply { orientation = HORIZONTAL }
    private val authorView = ArticleItemTexts.textView(context, 12f, R.color.text_secondary, 1)

    init {
        orientation = VERTICAL
        val padding = resources.dpToPx(12)
        setPadding(padding, padding, padding, padding)
        addView(titleView)
        addView(picturesView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = resources.dpToPx(8) })
        addView(authorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = resources.dpToPx(8) })
    }

    /** Shows [item]; a tap on the author line opens the author's page when [authorClickable]. */
    fun render(position: Int, item: BuffNews, authorClickable: Boolean, parentPageName: String?, searchText: String?, allowShowOnTopIcon: Boolean) {
        titleView.text = ArticleItemTexts.title(context, item, searchText, allowShowOnTopIcon)
        ArticleItemTexts.bindAuthor(authorView, item, authorClickable)
        // Pictures of the previously shown item are cleared first, since the view can be rendered
        // again with another item.
        picturesView.removeAllViews()
        val triple = item.layoutType == ArticleLayoutType.TRIPLE_PICTURE
        // Example: a triple layout with five pictures shows the first three; any other layout type
        // shows only the first picture.
        val pictures = item.pictures.orEmpty().take(if (triple) 3 else 1)
        picturesView.visibility = if (pictures.isEmpty()) GONE else VISIBLE
        val gap = resources.dpToPx(4)
        // Triple pictures are 80 dp high; the lone large picture is 160 dp high.
        val height = resources.dpToPx(if (triple) 80 else 160)
        pictures.forEachIndexed { index, picture ->
            val image = ImageView(context)
            // Zero width with weight 1 splits the row equally, so three pictures each get a third
            // of the width less the gaps; only pictures after the first get the 4 dp start margin.
            picturesView.addView(image, LayoutParams(0, height, 1f).apply { if (index > 0) marginStart = gap })
            image.loadImage(picture.url, centerCrop = true)
        }
    }
}
