package brasavia

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.like.CurrencyFormatter
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.view.goodsList.AssetView

/**
 * A fast-supply (BrasaVia) inventory cell: the [assetView] with, below it, the highest buy
 * price the item can be supplied at and the item's remark.
 */
class BrasaViaInventoryView(val assetView: AssetView, context: Context) : LinearLayout(context) {

    /** The views of the row below the asset view. */
    class Binding(val priceText: TextView, val remarkText: TextView)

    val binding: Binding = Binding(TextView(context), TextView(context))

    init {
        orientation = VERTICAL
        (assetView.parent as? ViewGroup)?.removeView(assetView)
        addView(assetView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(binding.priceText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(binding.remarkText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Shows [item]'s highest buy price; blank until it is known. */
    fun bindItem(item: Inventory) {
        binding.priceText.text = item.buyMaxPrice?.let { CurrencyFormatter.formatCurrencyString(it) } ?: ""
    }
}
