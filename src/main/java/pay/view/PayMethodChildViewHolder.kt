/*
 * Binds one child option row under a fixed parent pay method: it shows icon, title and an optional
 * highlighted message, and checks the row when the child matches the parent's current choice. The
 * click listener is set once in init and reads the data stored by the latest bind, so a recycled
 * holder reports the child it is showing now, together with the parent.
 */
package pay.view

import com.netease.buff.market.model.PayMethodChildInfo
import com.netease.buff.market.model.PayMethodInfo
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.databinding.PayMethodItemBinding
import ui.dialog.HighlightTextFormatter
import adapter.BaseListAdapter
import app.resources.ColorRes
import res.DrawableRes
import extensions.gone
import extensions.loadImage
import extensions.onClick
import extensions.resolveColor
import utils.resolveDrawable
import extensions.show

class PayMethodChildViewHolder(
    private val binding: PayMethodItemBinding,
    private val parentPayMethodInfo: PayMethodInfo,
    private val onItemClick: (PayMethodChildInfo, PayMethodInfo) -> Unit
): BaseListAdapter.ViewHolder<PayMethodChildInfo>(binding.root) {
    /**
     * This is set only in bind, so bind must run before a click, or reading it throws.
     */
    private lateinit var data: PayMethodChildInfo
    private var position = 0

    init {
        binding.root.onClick {
            onItemClick.invoke(data, parentPayMethodInfo)
        }
    }

    override fun bind(pos: Int, data: PayMethodChildInfo) {
        this.data = data
        this.position = pos
        
        binding.iconView.loadImage(data.iconUrl, null)
        binding.titleView.text = data.title
        
        // A null or blank message hides the view; otherwise the text goes through
        // HighlightTextFormatter before display.
        if (!data.message.isNullOrBlank()) {
            binding.messageView.show()
            binding.messageView.text = HighlightTextFormatter.format(data.message)
        } else {
            binding.messageView.gone()
        }

        // For the delay-pay parent, a child counts as active when its balance mode equals the
        // parent's balanceFirstUse; for any other parent, when its target id equals the parent's
        // id.
        val isActive = if (parentPayMethodInfo.payMethodId == PayMethodType.BUY_ORDER_DELAY_PAY.value) {
            data.target.balanceMode == parentPayMethodInfo.balanceFirstUse
        } else {
            data.target.targetPayMethodId == parentPayMethodInfo.payMethodId
        }
        
        // An inactive row clears the drawable but the checker stays shown and tinted, so the row
        // keeps an empty checker slot instead of collapsing it.
        val drawable = if (isActive) {
            binding.checkerView.resolveDrawable(DrawableRes.iconChecked)
        } else {
            null
        }
        
        binding.checkerView.setImageDrawable(drawable)
        binding.checkerView.show()
        binding.checkerView.setColorFilter(binding.checkerView.resolveColor(ColorRes.checkerTint))
    }
}
