package com.netease.buff.market.search.listTop

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.databinding.ListTopTotalValueAndFilterOptionBinding

class ListTopTotalValueAndFilterOptionView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with this view as parent, so this line attaches the binding's root to this view.
     */
    val binding: ListTopTotalValueAndFilterOptionBinding = ListTopTotalValueAndFilterOptionBinding.inflate(LayoutInflater.from(context), this, true)

}
