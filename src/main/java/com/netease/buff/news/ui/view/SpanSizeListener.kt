package com.netease.buff.news.ui.view

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R

/** The pictures grid of [header]: a lone picture takes the whole row of three, the others one cell each. */
class SpanSizeListener(private val header: View) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        val pictures = header.findViewById<RecyclerView>(R.id.picsList)?.adapter as? SnippetHeaderView.PicturesAdapter
        return if (pictures?.isSingleItem() == true) 3 else 1
    }
}
