/*
 * Shows one goods thumbnail from a user show and sends taps either to the show's edit screen or to
 * that goods' market page. The adapter calls bindData with the position and a flag that picks the
 * tap target. The position also serves as an index into the show's goods list. The click listener
 * is set once in init and reads the fields that bindData last stored, so bindData must run before
 * the view can be tapped.
 */
package app.usershow.list

import androidx.recyclerview.widget.RecyclerView
import app.game.GameConfig
import app.like.formatCurrencyFromDefaultString
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.model.MarketGoodsHeader
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.usershow.modify.UserShowModifyActivity
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.onClick
import extensions.toLaunchable

class GoodsThumbViewHolder(
    private val containerView: AssetThumbView,
    private val launchable: ActivityLaunchable
) : RecyclerView.ViewHolder(containerView) {

    private var position: Int = -1

    /**
     * Set on each bind: true sends taps to the edit screen, false sends them to the goods page.
     */
    private var jumpToModify = false

    private lateinit var userShowData: DisplayUserShowItem
    private lateinit var userShowGoodsPreviewItem: MarketGoodsPreviewItem

    init {
        
        containerView.onClick {
            if (jumpToModify) {
                
                UserShowModifyActivity.Companion.launch(launchable, userShowData, userShowData.userShow.game, 0)
            } else {
                
                // The header built from the preview's id, game, name and icon gives the goods page
                // initial info to show.
                MarketGoodsRouter.launchActivity(containerView.context.toLaunchable(),
                    userShowGoodsPreviewItem.goodsId,
                    gameId = userShowGoodsPreviewItem.game,
                    initGoodsInfo = MarketGoodsHeader.create(userShowGoodsPreviewItem.goodsId,
                        userShowGoodsPreviewItem.game,
                        userShowGoodsPreviewItem.name,
                        userShowGoodsPreviewItem.iconUrl))
            }

        }
    }

    fun bindData(position: Int, userShowItem: DisplayUserShowItem, jumpToModify: Boolean) {
        this.position = position
        this.userShowData = userShowItem
        this.jumpToModify = jumpToModify
        // The adapter position indexes the goods list directly, so it must be below goods.size.
        // The adapter binds this holder only at positions before its extra cell.
        userShowGoodsPreviewItem = userShowItem.userShow.goods[position]
        containerView.setAsset(userShowGoodsPreviewItem.game, userShowGoodsPreviewItem.iconUrl, null)
        // setPrice is called only when a price exists and formats to a non-null string.
        userShowGoodsPreviewItem.price
            ?.let { price ->
                val formattedPrice = price.formatCurrencyFromDefaultString()
                formattedPrice?.let {
                    containerView.setPrice(it)
                }
            }
    }

}
