package com.netease.buff.core.activity.list

import android.view.View

/**
 * Sizes the cells of a list shown as a grid of cards.
 */
interface GridsHelper {

    /** Sizes [view] (a card of the grid) to one cell. */
    fun applyGridSize(view: View)
}
