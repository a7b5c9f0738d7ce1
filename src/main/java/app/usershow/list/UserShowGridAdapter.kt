/*
 * Feeds a grid of a user show's goods thumbnails, optionally followed by one extra cell that opens
 * the show's edit screen. setUserShowData copies the goods list, stores the show and the extra
 * flag, then refreshes the whole list. It must be called before binding, because binding reads the
 * lateinit show. The caller supplies goodsViewType for thumbnails, and the extra cell uses the
 * next integer.
 */
package app.usershow.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.buff.market.view.goodsList.AssetThumbView
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.netease.buff.databinding.UserShowItemBinding
import util.layoutInflater2

class UserShowGridAdapter(private val goodsViewType: Int, private val launchable: ActivityLaunchable) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        
    }

    /**
     * onCreateViewHolder accepts only this type and goodsViewType, and it throws on any other.
     */
    private val extraViewType = goodsViewType + 1

    private val goodsPreviews = ArrayList<MarketGoodsPreviewItem>()
    private var hasExtraItem = false

    private lateinit var userShowData: DisplayUserShowItem

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            goodsViewType -> {
                val thumbView = AssetThumbView(parent.context)
                GoodsThumbViewHolder(thumbView, launchable)
            }
            extraViewType -> {
                val binding = UserShowItemBinding.inflate(parent.layoutInflater2,
                    parent, false)
                UserShowInfoViewHolder(binding, launchable)
            }
            else -> {
                throw IllegalArgumentException("Unaccepted View Type:$viewType")
            }
        }
    }

    fun setUserShowData(newUserShowItem: DisplayUserShowItem, hasExtra: Boolean) {
        userShowData = newUserShowItem
        goodsPreviews.clear()
        // Goods are copied into the adapter's own list, and that list drives the item count and
        // view types.
        goodsPreviews.addAll(newUserShowItem.userShow.goods)
        hasExtraItem = hasExtra
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        if (hasExtraItem) {
            // The extra cell is only added while fewer than 9 goods are listed
            return if (goodsPreviews.size < 9) {
                goodsPreviews.size + 1
            } else {
                goodsPreviews.size
            }
        } else {
            return goodsPreviews.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (hasExtraItem) {
            // The extra cell sits just after the last goods item. With 3 goods it is position 3 of
            // 4. With 9 or more goods, no position matches.
            if (goodsPreviews.size < 9 && position == goodsPreviews.size) {
                
                extraViewType
            } else {
                goodsViewType
            }
        } else {
            
            goodsViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GoodsThumbViewHolder) {
            // hasExtraItem is passed as jumpToModify. So whenever the extra cell is enabled, taps
            // on thumbnails also open the edit screen, even with 9 goods when the extra cell is
            // not shown.
            holder.bindData(position, userShowData, hasExtraItem)
        } else if (holder is UserShowInfoViewHolder) {
            holder.setUserShowItem(userShowData)
        }
    }

}
