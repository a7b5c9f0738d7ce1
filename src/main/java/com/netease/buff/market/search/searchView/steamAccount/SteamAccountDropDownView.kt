/*
 * Shows the selected Steam account's icon as a tappable image and, on tap, opens a popup list of
 * accounts anchored below it. setItems has to run first: it stores the list, the initial
 * selection, the forceKeep flag and the callback, and it installs the click listener that opens
 * the popup. Each popup row is bound by bindItem, which reads selectedItem and forceKeep when the
 * row is bound to decide the highlight, the mask and the label. Tapping a row either updates
 * selectedItem, the anchor icon and the callback, or sends the user to bind the account.
 */
package com.netease.buff.market.search.searchView.steamAccount

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import com.netease.buff.databinding.SteamAccountDropDownItemBinding
import app.market.steam.SteamAccountHelper
import app.resources.ColorRes
import resources.DrawableIds
import app.resources.IntegerRes
import app.ui2.PopupHelper
import extensions.appendWithSpan
import util.getColor
import util.getDrawable
import extensions.loadImage
import app.util.loadImageUrl
import app.util.setSafeClickListener
import app.util.setVisibleIf
import com.netease.buff.market.search.model.SteamAccountSearchItem

class SteamAccountDropDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): AppCompatImageView(context, attrs, defStyle) {

    /**
     * Set by setItems, which invokes it once with the initial choice; it is invoked again on each
     * accepted row tap.
     */
    private var itemClickListener: ((SteamAccountSearchItem) -> Unit)? = null
    /**
     * Assigned at the end of setItems, but only read when popup rows are bound or tapped, which
     * happens after setItems returns.
     */
    private var forceKeep = false
    fun getSelectedSteamID(): String? {
        return selectedItem?.steamID
    }

    private var items: List<SteamAccountSearchItem> = listOf()
    private var selectedItem: SteamAccountSearchItem? = null

    /**
     * Linear scan that returns the first match, or null when nothing matches, including when
     * setItems has not been called yet.
     */
    fun findItemBySteamId(steamId: String): SteamAccountSearchItem? {
        return items.find {
            it.steamID == steamId
        }
    }

    /**
     * Popup row binder. A row counts as selected when its steamID equals the selected one, so a
     * null-steamID row is highlighted when the selection is null or itself has a null steamID.
     */
    private val bindItem: (View, SteamAccountSearchItem, PopupWindow) -> Unit = { view, data, popupWindow ->
        val binding = SteamAccountDropDownItemBinding.bind(view)
        val isSelected = data.steamID == selectedItem?.steamID
        binding.root.isSelected = isSelected
        if (data.steamID == null) {
            loadIcon(binding.icon, null)
            binding.icon.background = null
        } else {
            loadIcon(binding.icon, data.iconUrl)
            binding.icon.background = getDrawable(DrawableIds.iconBackground)
        }
        binding.mask.setVisibleIf(if (forceKeep) false else data.disable)
        val sb = SpannableStringBuilder()
        val nameSpan = ForegroundColorSpan(getColor(if (isSelected) ColorRes.textSelected else ColorRes.textNormal))
        val onlyColorStart = sb.length
        if (isSelected) {
            // Bold covers only the name, never the id line appended below.
            val boldStart = sb.length
            sb.appendWithSpan(data.steamName ?: "")
            sb.setSpan(StyleSpan(Typeface.BOLD), boldStart, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            sb.appendWithSpan(data.steamName ?: "")
        }
        data.steamID?.let {
            // Shrinks the id line, including its newline, to 0.857 of the name's text size.
            val sizeSpan = RelativeSizeSpan(0.857f)
            val start = sb.length
            sb.appendWithSpan("\n")
            sb.appendWithSpan(SteamAccountHelper.formatSteamId(it))
            sb.setSpan(sizeSpan, start, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        sb.setSpan(nameSpan, onlyColorStart, sb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.name.text = sb
        view.setSafeClickListener {
            // a disabled account is only selectable when forceKeep is set
            if (forceKeep || !data.disable) {
                // Updates this anchor view's own icon and state before the callback runs, so
                // getSelectedSteamID inside the callback already returns the new id.
                selectedItem = data
                if (selectedItem?.steamID == null) {
                    loadIcon(this, null)
                } else {
                    loadIcon(this, selectedItem?.iconUrl)
                }
                itemClickListener?.invoke(data)
                popupWindow.dismiss()
            } else {
                // A rejected tap leaves selectedItem unchanged and does not invoke the callback.
                SteamAccountHelper.navigateToBind(view.context)
                popupWindow.dismiss()
            }
        }
    }

    /** Same as [findItemBySteamId]. */
    fun findItemById(steamId: String): SteamAccountSearchItem? = findItemBySteamId(steamId)

    /** Same as [updateSelection]. */
    fun selectItem(choice: SteamAccountSearchItem) = updateSelection(choice)

    /**
     * Both the anchor and the popup rows load icons through here with the same placeholder
     * drawable.
     */
    fun loadIcon(view: ImageView, url: String?) {
        view.loadImage(url, placeholder = androidx.core.content.ContextCompat.getDrawable(view.context, DrawableIds.iconPlaceholder))
    }

    fun setItems(dropDownSteamIDItems: List<SteamAccountSearchItem>, initChoice: SteamAccountSearchItem, forceKeep: Boolean, onItemClick: ((SteamAccountSearchItem) -> Unit)?) {
        this.itemClickListener = onItemClick
        // Clears the previous drawable before the new icon loads.
        this.setImageDrawable(null)
        this.items = dropDownSteamIDItems
        this.selectedItem = initChoice
        if (initChoice.steamID == null) {
            loadIcon(this, null)
        } else {
            loadIcon(this, selectedItem?.iconUrl)
        }
        // Each tap builds a new popup from the list captured here rather than from the items
        // field.
        this.setSafeClickListener {
            PopupHelper.showPopupList(
                context,
                items = dropDownSteamIDItems,
                itemLayout = IntegerRes.steamAccountDropDownItem,
                bindItem = bindItem,
                anchor = this,
                gravity = Gravity.BOTTOM or Gravity.START,
                dropDownGravity = Gravity.TOP or Gravity.START
            )
        }
        this.forceKeep = forceKeep
        // Reports the starting selection right away, so the caller learns it without a tap.
        onItemClick?.invoke(initChoice)
    }

    /**
     * Unlike setItems, this neither invokes the callback nor checks that choice is among items.
     */
    fun updateSelection(choice: SteamAccountSearchItem) {
        this.selectedItem = choice
        this.loadImageUrl(choice.iconUrl)
    }
}
