package com.netease.buff.market.view

import android.graphics.drawable.Drawable
import app.sell2.ListingPreviewState
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The review badge of a row: made once by [initializer] and handed out on each read, visible only
 * while [state] is [ListingPreviewState.LISTING_REVIEWING], so that a row bound again to an item
 * not under review hides it. Unlike [app.badge.LazyStateDelegate] it never hands out null.
 */
class StateDrawableDelegate<S : Any, T : Drawable>(private val state: () -> S?, initializer: (S?) -> T) : ReadOnlyProperty<Any?, T> {

    private val drawable: T by lazy { initializer(state()) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val reviewing = state() == ListingPreviewState.LISTING_REVIEWING
        return drawable.also { it.setVisible(reviewing, false) }
    }
}
