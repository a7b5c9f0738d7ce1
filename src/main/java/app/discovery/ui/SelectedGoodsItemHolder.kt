/*
 * Draws one slot of the selected-goods strip. An empty slot shows its 1-based number, and a filled
 * slot shows an icon, a name, an auction marker and an optional color bar. Clicks pass the root
 * view to the callback.
 */
package app.discovery.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.databinding.ItemSelectedGoodsBinding
import app.discovery.model.GoodsPreviewItem
import selling.LocalSellingType
import extensions.hide
import extensions.loadImage
import util.setClickAction
import extensions.show
import extensions.showIf

class SelectedGoodsItemHolder(
  private val binding: ItemSelectedGoodsBinding,
  private val onItemClick: (View) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

  init {
    binding.root.setClickAction {
      onItemClick(binding.root)
    }
  }

  /**
   * A null color hides the bar; any other value shows the bar painted in that color.
   */
  fun setColorBar(colorBarColor: Int?) {
    if (colorBarColor == null) {
      binding.colorBar.hide()
    } else {
      binding.colorBar.show()
      binding.colorBar.setBackgroundColor(colorBarColor)
    }
  }

  /**
   * Both branches set all five views, so a recycled holder keeps nothing from its previous item.
   * For example, an empty slot at pos 0 reads "1".
   */
  fun bind(pos: Int, data: GoodsPreviewItem?) {
    if (data == null) {
      binding.goodsIcon.hide()
      binding.placeHolder.show()
      binding.placeHolder.text = "${pos + 1}"
      binding.colorBar.hide()
      binding.goodsName.text = null
      binding.auctionTimeFlag.hide()
    } else {
      binding.goodsIcon.show()
      binding.goodsIcon.loadImage(data.iconUrl, data.game)
      binding.placeHolder.hide()
      binding.goodsName.text = data.name
      val isAuction = data.sellingType == LocalSellingType.AUCTION
      binding.auctionTimeFlag.showIf(isAuction)
      if (isAuction) {
        binding.auctionTimeFlag.setImageResource(R.drawable.material_icons_gavel_black_small)
      }
      setColorBar(data.colorBarColor)
    }
  }
}
