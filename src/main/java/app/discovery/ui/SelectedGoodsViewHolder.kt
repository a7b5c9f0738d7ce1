/*
 * Shows one selected-goods card in an editable asset view, or an add-goods card when bound to
 * null. The remove button reports the bound item's unique id, and a tap on the empty card opens
 * the picker. Only filled cards are switchable under ItemSwitchContract.
 */
package app.discovery.ui

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import app.market.itemswitch.ItemSwitchContract
import extensions.dp
import extensions.loadImage
import util.setClickAction
import com.netease.buff.market.model.GoodsTag
import extensions.getDrawableCompat
import com.netease.buff.core.PersistentConfig
import com.netease.buff.discovery.publish.tool.model.SelectedGoodsItem
import com.netease.buff.market.view.goodsList.TagColorMode
import com.netease.buff.widget.view.EditableAssetView

class SelectedGoodsViewHolder(
  private val view: EditableAssetView,
  val onRemoved: (String) -> Unit,
  val onLaunchPicker: () -> Unit
) : RecyclerView.ViewHolder(view), ItemSwitchContract {

  private var selectedItem: SelectedGoodsItem? = null

  /**
   * The listeners are set once and read selectedItem when clicked, so they act on whatever bind
   * stored last.
   */
  init {
    with(view) {
      editView.setImageResource(R.drawable.icon_off)
      editView.setClickAction {
        selectedItem?.let { onRemoved(it.uniqueId) }
      }
      // Taps on a filled card do nothing here; only the empty add card launches the picker.
      assetView?.setClickAction {
        if (selectedItem == null) onLaunchPicker()
      }
    }
  }

  override fun isSwitchable(): Boolean = selectedItem != null

  fun bind(item: SelectedGoodsItem?) {
    selectedItem = item
    view.setPadding(
      view.resources.dp(5),
      view.resources.dp(10),
      view.resources.dp(5),
      view.resources.dp(10)
    )
    // The empty card takes the current game's tag color mode and shows no tags.
    if (item == null) {
      view.isEditable = false
      view.assetView?.apply {
        moreText = ""
        nameText = context.getString(R.string.add_goods)
        priceText = ""
        headLine(TagColorMode.fromGame(PersistentConfig.currentGame), null)
        iconView.loadImage(getDrawableCompat(R.drawable.icon_add_red))
      }
    } else {
      view.isEditable = true
      view.assetView?.apply {
        moreText = ""
        nameText = item.goods.name
        priceText = item.priceText
        headLine(item.goods.tagColorMode, GoodsTag.getCardTags(item.goods.game, item.goods.tags))
        iconView.loadImage(item.goods.iconUrl, item.goods.game)
      }
    }
  }
}
