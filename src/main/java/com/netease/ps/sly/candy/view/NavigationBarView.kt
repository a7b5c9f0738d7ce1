package com.netease.ps.sly.candy.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The bar that holds a page's navigation controls (the about page's `navigationBar`); its children
 * come from the layout.
 */
class NavigationBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs)
