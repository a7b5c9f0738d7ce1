/*
 * Renders one tagged-item filter as a compact drop-down label and lets the user pick one of its
 * choices from a popup. bind sets the label text and installs a click handler. Each click builds a
 * fresh RecyclerView inside a popup anchored at the label's bottom-start corner. The selected
 * field is shared by the label and the popup rows: rows read it to decide which one is
 * highlighted. A row click writes it, updates the label, closes the popup and reports the filter
 * key together with the chosen choice.
 */
package com.netease.buff.market.filters.ui.taggedItem

import adapters.SimpleAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drawable2.SpeechBubbleDrawable
import extensions.color
import extensions.dp
import extensions.drawable
import extensions.onClick
import extensions.setBackgroundCompat
import app.ui2.PopupHelper
import res.Colors
import res.Drawables
import res.Ids
import res.Layouts

class FilterDropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * The current choice for this filter. Null means nothing has been chosen yet; in that case the
     * popup row for the default choice claims the selection when it is bound.
     */
    var selected: TaggedItemFilter.Choice? = null

    init {
        gravity = Gravity.CENTER
        compoundDrawablePadding = resources.dp(2)
        textSize = 12f
        setTextColor(color(Colors.filterDropText))

        val padding = resources.dp(8)
        setPadding(padding, 0, padding, 0)

        // The arrow is drawn at the end side of the text, separated from it by the
        // compoundDrawablePadding set above.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawables.filterDropArrow, 0)

        setBackgroundCompat(drawable(Drawables.filterDropBackground))
    }

    fun bind(
        taggedItemFilter: TaggedItemFilter, originSelected: TaggedItemFilter.Choice?,
        onChoiceSelected: (Pair<String, TaggedItemFilter.Choice>) -> Unit,
        onPopupWindowShow: () -> Unit,
        onPopupWindowDismiss: () -> Unit
    ) {
        // Rebinding resets the selection to the caller's value and replaces anything picked in an
        // earlier popup.
        selected = originSelected

        // The label shows the choice name only for a non-default choice. A null or default choice
        // falls back to the filter name.
        text = originSelected?.takeIf { !it.isDefault }?.name ?: taggedItemFilter.name

        val list = taggedItemFilter.choices

        // The choice list pops up below this view when it is clicked
        onClick {
            // A new list is built on every click, so between popups only the selected field
            // carries state.
            val view = RecyclerView(context)

            PopupHelper.show(
                context,
                contentView = view, screenLocationRawRelateTo = this,
                anchorGravity = Gravity.START or Gravity.BOTTOM,
                popupGravity = Gravity.START or Gravity.TOP,
                onShow = { window ->
                    view.overScrollMode = View.OVER_SCROLL_NEVER
                    view.background =
                        SpeechBubbleDrawable.create(this@FilterDropView.resources)
                    val h = resources.dp(4)
                    val v = resources.dp(8)
                    view.setPadding(h, v, h, h)

                    // Long choice lists are shown in two columns
                    if (list.size >= 8) {
                        // The threshold is inclusive: 8 choices give two columns of 4 rows each,
                        // while 7 choices stay in a single column.
                        view.layoutManager = GridLayoutManager(context, 2)
                    } else {
                        view.layoutManager = LinearLayoutManager(context)
                    }
                    view.adapter = object : SimpleAdapter<TaggedItemFilter.Choice>(list) {
                        override fun createHolder(view: View): SimpleAdapter.Holder<TaggedItemFilter.Choice> {
                            return object : SimpleAdapter.Holder<TaggedItemFilter.Choice>(view) {
                                override fun bind(pos: Int, data: TaggedItemFilter.Choice) {
                                    // Highlights the default choice when nothing is chosen.
                                    // Because it then becomes selected, a later click on the
                                    // default row passes no check below and does nothing.
                                    if (selected == null && data.isDefault) {
                                        selected = data
                                    }
                                    val view = this.view.findViewById<TextView>(Ids.choiceText)!!
                                    view.text = data.name
                                    view.isSelected = data == selected
                                    view.onClick {
                                        // Clicking the row that is already selected does nothing,
                                        // and the popup stays open.
                                        if (selected != data) {
                                            selected = data
                                            // Uses the same label rule as bind: a default choice
                                            // shows the filter name, and any other choice shows
                                            // its own name.
                                            this@FilterDropView.text = selected?.takeIf { it.isDefault }?.run {
                                                taggedItemFilter.name
                                            } ?: selected?.name
                                            // The popup is closed before the choice is reported to
                                            // the caller.
                                            window.dismiss()

                                            onChoiceSelected.invoke(
                                                Pair(
                                                    taggedItemFilter.key,
                                                    data
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        override fun getItemLayout(pos: Int): Int {
                            return Layouts.filterDropChoice
                        }
                    }
                },
                onDismiss = { onPopupWindowDismiss.invoke() }
            )

            // Called once per click, right after the popup is requested.
            onPopupWindowShow.invoke()
        }
    }
}
