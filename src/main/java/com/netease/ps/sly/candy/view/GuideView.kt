package com.netease.ps.sly.candy.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The spot where a page shows its first-use guide (a tip next to a control); its content comes
 * from the layout.
 */
class GuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs)
