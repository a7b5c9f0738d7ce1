package com.netease.buff.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The pager of the tabs screens.
 */
open class BuffViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    /** An adapter that adds pages at both ends so the pager wraps around. */
    interface LoopingAdapter {
        /** The number of real items, without the added pages. */
        fun getRealCount(): Int

        fun isLooping(): Boolean
    }
}
