package com.netease.buff.market.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The header above the market's goods list (`market_header`); its children come from the layout.
 */
class TradeHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs)
