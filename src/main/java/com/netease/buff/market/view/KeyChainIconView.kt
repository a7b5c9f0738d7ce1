package com.netease.buff.market.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.netease.buff.R
import com.netease.buff.market.model.AssetExtraKeyChain

/** The key chain of an asset: the key icon before the key chain's text (its pattern). */
class KeyChainIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_key), null, null, null)
    }

    fun bind(keyChain: AssetExtraKeyChain) {
        text = keyChain.text
    }
}
