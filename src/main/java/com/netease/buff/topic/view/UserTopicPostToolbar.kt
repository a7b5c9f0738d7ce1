/*
 * Shows a drop-down for choosing one of the two SortOrder values. setSortOrderClickListener writes
 * the current order's label and, on tap, opens a popup of all sort orders. SortOrderItemBinder
 * draws each row, highlights currentSortOrder and attaches a SortOrderSelectAction. That action
 * stores the chosen order, relabels the drop-down, calls the listener and closes the popup.
 * currentSortOrder is the only state the three share.
 */
package com.netease.buff.topic.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import sv.ValueProvider
import util.dpToPx
import util.getColor
import util.getString
import util.layoutInflater
import extensions.setClickListener
import com.netease.buff.databinding.UserTopicPostToolbarBinding
import popup.PopupMenuHelper
import res.Colors
import res.Strings

class UserTopicPostToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Each value pairs the string ValueProvider exposes with the label resource shown both in the
     * drop-down and in the popup.
     */
    enum class SortOrder(override val value: String, val displayNameResId: Int) : ValueProvider {
        PASSED("1", Strings.topicPostPassed),
        REJECTED("2", Strings.topicPostRejected),
        ;

        companion object {

            /**
             * The popup lists its rows in the order of this list.
             */
            val sortOrders: List<SortOrder> = listOf(PASSED, REJECTED)

        }
    }

    private val binding = UserTopicPostToolbarBinding.inflate(layoutInflater, this, true)

    var currentSortOrder = SortOrder.PASSED

    /**
     * The drop-down label is set only here, so this must be called for it to appear. The context
     * is cast to Activity, so the view has to be hosted by one. The listener runs once per pick,
     * after currentSortOrder has changed.
     */
    fun setSortOrderClickListener(listener: (SortOrder) -> Unit) {
        binding.filterBarDropDown1.text = getString(currentSortOrder.displayNameResId)
        binding.filterBarDropDown1.setOnClickListener {
            PopupMenuHelper.show(
                activity = context as android.app.Activity,
                items = SortOrder.sortOrders,
                bindItem = SortOrderItemBinder(this, listener),
                anchor = binding.filterBarDropDown1,
                anchorGravity = Gravity.START or Gravity.BOTTOM,
                popupGravity = Gravity.START or Gravity.TOP,
            )
        }
    }

    private class SortOrderItemBinder(
        private val toolbar: UserTopicPostToolbar,
        private val listener: (SortOrder) -> Unit,
    ) : Function3<View, SortOrder, PopupWindow, Unit> {

        override fun invoke(view: View, item: SortOrder, popup: PopupWindow) {
            (view as TextView).run {
                text = toolbar.getString(item.displayNameResId)
                // The selected order gets the selected background and the other rows the normal
                // one.
                setBackgroundColor(toolbar.getColor(if (item == toolbar.currentSortOrder) Colors.popupItemSelected else Colors.popupItemNormal))
                val paddingEnd = toolbar.resources.dpToPx(48)
                setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
                view.setClickListener(onClick = SortOrderSelectAction(toolbar, item, listener, popup))
            }
        }

    }

    private class SortOrderSelectAction(
        private val toolbar: UserTopicPostToolbar,
        private val sortOrder: SortOrder,
        private val listener: (SortOrder) -> Unit,
        private val popup: PopupWindow
    ) : () -> Unit {

        override fun invoke() {
            // The order is stored before the listener runs, so the listener and the next popup
            // both see the new choice.
            toolbar.currentSortOrder = sortOrder
            toolbar.binding.filterBarDropDown1.text = toolbar.getString(sortOrder.displayNameResId)
            listener(sortOrder)
            popup.dismiss()
        }

    }

}
