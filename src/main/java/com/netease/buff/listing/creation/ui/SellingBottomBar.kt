package com.netease.buff.listing.creation.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.buff.R

/** The selling panel's bottom bar: the total with its fee, and the bulk actions. */
class SellingBottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Drops the total and fee shown, until they are computed again. */
    fun clear() {
        findViewById<TextView>(R.id.totalPrice)?.text = null
    }
}
