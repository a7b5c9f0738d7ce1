package com.netease.buff.testing

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Opens the selling panel's bulk actions on [panel], picks the one at [position] and applies [percent] in the dialog
 * that it opens (the price adjustment, the bargain settings).
 */
fun applyBulkAction(panel: Activity, position: Int, percent: String) {
    panel.findViewById<View>(R.id.bulkActions).performClick()
    idleFor(100)
    val actions = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
    actions.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
    actions.layout(0, 0, 800, actions.measuredHeight)
    actions.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idleFor(600)
    val dialog = ShadowDialog.getLatestDialog()
    dialog.findViewById<EditText>(R.id.percentEdit)!!.setText(percent)
    dialog.findViewById<View>(R.id.action)!!.performClick()
    idleFor(600)
}
