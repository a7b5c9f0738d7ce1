/*
 * Shows a section header's text and sets its top padding to 16 dp or 4 dp from extraTopSpacing,
 * keeping the other paddings.
 */
package app.benefits.ui

import android.widget.TextView
import app.benefits.ui.MyBenefitsFragment.ListItem
import util.dpToPx

class HeaderViewHolder(private val titleView: TextView): BaseViewHolder(titleView) {
    override fun bind(dataPosition: Int, item: ListItem) {
        val itemData = item as ListItem.HeaderItem
        titleView.text = itemData.text
        // Top padding is set on every bind, so a recycled header loses spacing that belonged to
        // its previous item.
        titleView.setPadding(titleView.paddingLeft, titleView.resources.dpToPx(if (itemData.extraTopSpacing) 16 else 4), titleView.paddingRight, titleView.paddingBottom)
    }
}
