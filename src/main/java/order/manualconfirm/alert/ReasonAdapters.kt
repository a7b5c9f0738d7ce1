package order.manualconfirm.alert

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.model.manualConfirm.OrderDetailConfirmAlert.ExtraDisputeReason
import com.netease.buff.market.model.manualConfirm.OrderDetailConfirmAlert.ExtraDisputeReasonOption

/** Hears the choices of the dispute dialogs. */
interface ReasonListener {
    /** A reason with options was tapped: its [options] are to be picked from. */
    fun onOptionsLoaded(options: List<ExtraDisputeReasonOption>)

    /** The reason [value] was picked. */
    fun onReasonPicked(value: String)
}

/** A list of tappable text rows, one per item; [onTap] hears a tap. */
abstract class ReasonRowsAdapter<T>(private val text: (T) -> String, private val onTap: (T) -> Unit) :
    RecyclerView.Adapter<ReasonRowsAdapter.Holder>() {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    private var items: List<T> = emptyList()

    /** Shows [list]. */
    fun submitItems(list: List<T>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(TextView(parent.context).apply {
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.view.text = text(item)
        holder.view.setOnClickListener { onTap(item) }
    }

    override fun getItemCount(): Int = items.size
}

/** The dispute reasons: one with options opens them ([ReasonListener.onOptionsLoaded]), another is picked at once. */
class SortType(listener: ReasonListener) : ReasonRowsAdapter<ExtraDisputeReason>({ it.text }, { reason ->
    if (reason.options.isNotEmpty()) listener.onOptionsLoaded(reason.options) else listener.onReasonPicked(reason.value ?: reason.text)
})

/** The options of a dispute reason; a tap picks one. */
class ExtraReasonOptionAdapter(listener: ReasonListener) : ReasonRowsAdapter<ExtraDisputeReasonOption>({ it.text }, { listener.onReasonPicked(it.value) })
