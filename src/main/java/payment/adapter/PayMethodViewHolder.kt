/*
 * Empty common base for view holders whose rows use the ItemPaymentBinding layout.
 */
package payment.adapter

import com.netease.buff.databinding.ItemPaymentBinding
import androidx.recyclerview.widget.RecyclerView

abstract class PayMethodViewHolder(itemBinding: ItemPaymentBinding): RecyclerView.ViewHolder(itemBinding.root) {

}
