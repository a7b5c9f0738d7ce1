package order.manualconfirm.operation

import android.content.Intent
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.model.manualConfirm.OrderDetailPageButtonInfo
import com.netease.ps.sly.candy.view.ProgressButton
import orders.ManualConfirmViewModel
import com.netease.buff.core.BuffActivity
import order.history.manualconfirm.ManualConfirmHelper
import order.manualconfirm.alert.ManualConfirmAlert
import util.findActivity
import util.showSnackbar

/**
 * The buttons of a manual-confirmation step, one a row. A button whose url is a web page opens it
 * on the Steam page ([steamPageLauncher], which answers whether the trade was confirmed); any
 * other button calls its url on the server with its method and params, then the order is read
 * again through [viewModel].
 */
open class ProgressButtonAdapter(
    private val viewModel: ManualConfirmViewModel,
    private val steamPageLauncher: ActivityResultLauncher<Intent>
) : RecyclerView.Adapter<ProgressButtonAdapter.Holder>() {

    class Holder(val button: ProgressButton) : RecyclerView.ViewHolder(button)

    private var actions: List<OrderDetailPageButtonInfo> = emptyList()

    /** Shows [actions]. */
    fun submit(actions: List<OrderDetailPageButtonInfo>) {
        this.actions = actions
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(ProgressButton(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val action = actions[position]
        holder.button.text = action.text
        holder.button.setOnClickListener { perform(holder.button, action) }
    }

    override fun getItemCount(): Int = actions.size

    /**
     * Performs [action] (see [ManualConfirmHelper.submitReasonAndConfirm]); one with a confirm
     * alert asks first ([ManualConfirmAlert]). The order is read again once it went through.
     */
    private fun perform(button: ProgressButton, action: OrderDetailPageButtonInfo) {
        val activity = button.context.findActivity() as? BuffActivity ?: return
        val tradeOfferId = viewModel.state.value?.order?.tradeOfferId
        val onOk: (String?) -> Unit = { viewModel.reloadOrder({ button.success() }, { button.showSnackbar(it.message); button.reset() }) }
        val onFailed: (String?) -> Unit = { message ->
            message?.let { button.showSnackbar(it) }
            button.reset()
        }
        val alert = action.confirmAlert
        if (alert != null) {
            with(ManualConfirmAlert) { alert.showConfirmAlert(activity, action, onOk, onFailed, steamPageLauncher, tradeOfferId) }
        } else {
            button.loading()
            with(ManualConfirmHelper) { action.submitReasonAndConfirm(activity, null, tradeOfferId, button, steamPageLauncher, onOk, onFailed) }
        }
    }
}

/** The lighter buttons under a step's main ones; they act as the main ones do. */
class ExtraButtonAdapter(viewModel: ManualConfirmViewModel, steamPageLauncher: ActivityResultLauncher<Intent>) :
    ProgressButtonAdapter(viewModel, steamPageLauncher)
