/*
 * Shows a fixed list of bargain message items in a RecyclerView, binding one inflated row per item
 * and passing every row click up to a single listener.
 */
package ixsaRia

import com.netease.buff.databinding.ItemBargainMessageBinding
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.bargain.network.model.BargainMessageItem

class BargainMessageAdapter(private val messages: List<BargainMessageItem>) : RecyclerView.Adapter<BargainMessageViewHolder>() {

    var onItemClick: ((BargainMessageItem) -> Unit)? = null

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(holder: BargainMessageViewHolder, position: Int) {
        holder.bind(messages[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BargainMessageViewHolder {
        val binding = ItemBargainMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BargainMessageViewHolder(binding).apply {
            // The lambda reads the adapter's onItemClick at click time, so a listener set after
            // holders exist still gets clicks; while it is null, clicks are ignored.
            onItemClick = {
                this@BargainMessageAdapter.onItemClick?.invoke(it)
            }
        }
    }
}
