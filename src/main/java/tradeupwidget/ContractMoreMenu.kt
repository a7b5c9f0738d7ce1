package tradeupwidget

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.netease.buff.R

/** What the contract editor's "more" menu offers. */
enum class ContractMoreAction(val textResId: Int) {
    DELETE(R.string.contract_more_delete),
    HELP(R.string.contract_more_help)
}

/** The contract editor's "more" menu: [ContractMoreAction]s in a drop-down. */
object ContractMoreMenu {

    /** Hears which action was picked. */
    interface ClickListener {
        fun click(action: ContractMoreAction)
    }

    /**
     * Shows [actions] in a drop-down under [dropdownAnchor] (the menu button [anchor] when the
     * screen has no separate anchor).
     */
    fun show(activity: Activity, anchor: View, dropdownAnchor: View?, actions: List<ContractMoreAction>, listener: ClickListener) {
        val menu = PopupMenu(activity, dropdownAnchor ?: anchor)
        actions.forEachIndexed { index, action ->
            menu.menu.add(0, index, index, action.textResId)
        }
        menu.setOnMenuItemClickListener { item ->
            listener.click(actions[item.itemId])
            true
        }
        menu.show()
    }
}
