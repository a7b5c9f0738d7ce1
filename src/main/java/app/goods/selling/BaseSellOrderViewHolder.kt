/*
 * Declares the shared base for paged sell order rows, which bind one SellOrder per position.
 */
package app.goods.selling

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.paging.PagingItemBinder
import com.netease.buff.market.model.SellOrder

abstract class BaseSellOrderViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView), PagingItemBinder<SellOrder>
