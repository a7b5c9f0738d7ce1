package adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.model.BillOrderRentStateProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The steps of a rent order, one row each: the step, its note and its right-hand text. When a
 * step has a timeout, [onTimeout] runs (in [scope]) once the first of them has passed, so the
 * page can reload. [isLessor] tells whose view it is.
 */
class RentStateProcessAdapter(
    private val items: List<BillOrderRentStateProcess>,
    scope: CoroutineScope,
    onTimeout: () -> Unit,
    private val isLessor: Boolean
) : RecyclerView.Adapter<RentStateProcessAdapter.Holder>() {

    init {
        items.mapNotNull { it.timeoutSeconds }.filter { it > 0 }.minOrNull()?.let { seconds ->
            scope.launch {
                delay(seconds * 1000L)
                onTimeout()
            }
        }
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context)
        val padding = (8 * parent.resources.displayMetrics.density).toInt()
        view.setPadding(padding, padding, padding, padding)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.text.text = listOfNotNull(item.stateText, item.subStateText, item.rightText).joinToString("\n")
        holder.text.isActivated = isLessor
    }

    override fun getItemCount(): Int = items.size
}
