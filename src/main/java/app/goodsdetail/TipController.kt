/*
 * Shows a text tip and hides its root view when the tip is null or empty, clearing the text as
 * well; it also gives SellOrder an order key equal to its id.
 */
package app.goodsdetail

import com.netease.buff.market.model.SellOrder
import com.netease.buff.databinding.TipViewBinding
import extensions.hide
import extensions.show

class TipController(val binding: TipViewBinding) {

    fun setTip(tip: String?) {
        if (tip == null || tip.isEmpty()) {
            binding.tipText?.text = ""
            binding.root.hide()
        } else {
            binding.tipText?.text = tip
            binding.root.show()
        }
    }

    fun hide() {
        binding.root.hide()
    }

    companion object {
        fun SellOrder.orderKey(): String = id
    }
}
