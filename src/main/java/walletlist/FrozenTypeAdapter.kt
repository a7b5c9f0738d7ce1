/*
 * Turns a fixed list of frozen-balance parts into rows. The RecyclerView asks for the count,
 * inflates one row binding per slot it needs and binds each slot by position. A row hides its note
 * when the part has none.
 */
package walletlist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.DepositFrozenTypeItemBinding
import com.netease.buff.wallet.response.WalletFrozenDetailResponse
import extensions.formatPrice
import utils.visibleIf

/**
 * Lists the parts of a frozen balance: the reason, the amount and its note.
 */
class FrozenTypeAdapter(
    private val items: List<WalletFrozenDetailResponse.FrozenType>,
    private val context: Context
) : RecyclerView.Adapter<FrozenTypeAdapter.ViewHolder>() {

    /** One part of the frozen balance. */
    class ViewHolder(val binding: DepositFrozenTypeItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Inflates without attaching, because the RecyclerView attaches the row itself; the parent is
     * still passed so the row's layout params come from it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(DepositFrozenTypeItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.binding.name.text = item.name
        holder.binding.amount.text = item.amount.formatPrice()
        holder.binding.description.text = item.description
        // A null or blank note, such as "  ", passes false here, so no empty note shows under the
        // amount.
        holder.binding.description.visibleIf(!item.description.isNullOrBlank())
    }
}
