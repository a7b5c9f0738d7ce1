/*
 * Lays out a manual confirmation as an optional progress row followed by the step rows. [submit]
 * replaces the progress text, order and steps together and redraws everything. Adapter positions
 * map to step indices by subtracting [progressRows], and each step's fold toggle flips that step's
 * index in [collapsed] and redraws only that row.
 */
package adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.OperationBinding
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.manualConfirm.OrderDetailStepInfo
import order.manualconfirm.operation.OperationViewHolder
import orders.ManualConfirmViewModel

/**
 * The manual-confirmation page's list: the confirmation's progress, then one row per step
 * ([OperationViewHolder]). A step picks its screenshot through [pickImageLauncher], opens the Steam
 * page through [resultLauncher] and takes a Steam screenshot through [pickFileLauncher]; the
 * coupon picker ([cameraLauncher]) belongs to the page.
 */
@Suppress("UNUSED_PARAMETER")
class ManualConfirmAdapter(
    private val activity: BuffActivity,
    private val viewModel: ManualConfirmViewModel,
    private val cameraLauncher: ActivityResultLauncher<Intent>,
    private val resultLauncher: ActivityResultLauncher<Intent>,
    private val pickImageLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
    private val pickFileLauncher: ActivityResultLauncher<Intent>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class ProgressHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var progress: CharSequence? = null
    private var order: BillOrder? = null
    private var steps: List<OrderDetailStepInfo> = emptyList()

    /** The steps the user folded (by position among the steps) to their title; the others show in full. */
    private val collapsed = HashSet<Int>()

    /** Shows [state]. */
    fun submit(state: ManualConfirmViewModel.State) {
        // This is null when the order, its manual-confirm data or that data's title is null, and
        // then the list has no progress row.
        progress = state.order?.manualConfirmData?.title()
        order = state.order
        steps = state.steps
        notifyDataSetChanged()
    }

    /**
     * This is 1 when a progress row leads the list, else 0, and every step position is offset by
     * it. For example, with progress and 3 steps the count is 4 and position 2 is step 1.
     */
    private val progressRows: Int get() = if (progress != null) 1 else 0

    /**
     * View type 0 is the progress row and 1 is a step row; onCreateViewHolder branches on these
     * same values.
     */
    override fun getItemViewType(position: Int): Int = if (position < progressRows) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == 0) {
        val view = TextView(parent.context)
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        view.setPadding(padding, padding, padding, padding)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ProgressHolder(view)
    } else {
        val binding = OperationBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The callback gets a step index. Removing that index from [collapsed] unfolds the step;
        // if it was not there, it is added and the step folds. The redraw adds [progressRows] to
        // reach the adapter position.
        OperationViewHolder(binding, viewModel, pickImageLauncher, resultLauncher, pickFileLauncher) { pos ->
            if (!collapsed.remove(pos)) collapsed += pos
            notifyItemChanged(pos + progressRows)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ProgressHolder -> holder.text.text = progress
            is OperationViewHolder -> {
                val index = position - progressRows
                val step = steps[index]
                // A step shows in full unless its index is in [collapsed]. While there is no order
                // yet, the return leaves the row unbound.
                holder.bindStep(index, step, order ?: return, expand = index !in collapsed, expandable = step.expanable)
            }
        }
    }

    override fun getItemCount(): Int = progressRows + steps.size
}
