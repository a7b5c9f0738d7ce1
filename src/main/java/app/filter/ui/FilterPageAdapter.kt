/*
 * Shows a page of saved filter configurations as a list and lets the user apply one, open its
 * details, add or remove it as a shortcut, or delete it in edit mode. setData loads the rows from
 * a ConfigurationFilterPageInfo and resets all view state, and each holder reads the adapter's
 * fields when it binds. Two selections are kept apart: selectedKey marks the one row whose details
 * are open, while the page info's selectedId marks the applied configuration. Delete and shortcut
 * changes go out through callbacks, and local lists change only when the caller runs the
 * completion lambda.
 */
package app.filter.ui

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.market.search.filter.ConfigurationFilterPageInfo
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.filter.FilterManager
import com.netease.buff.market.search.model.FilterOptionItem
import appcontext.AppContextHolder.appContext
import com.netease.buff.market.search.filter.canShortcut
import com.netease.buff.databinding.ConfigurationItemBinding
import decoration.SpacingItemDecoration
import extensions.clickToShrink
import util.getColor
import extensions.getDimensionPixelSize
import util.getDrawable
import extensions.getResString
import util.getString
import extensions.hide
import util.layoutInflater
import extensions.setDrawables
import extensions.show
import extensions.toPixelSize
import utils.toast
import app.market.filterconfig.FilterConfigurationItem
import app.market.filterconfig.FilterOrigin
import res.Colors
import res.Dimens
import res.Drawables
import res.Strings
import java.util.Locale

/**
 * The four callbacks report apply, cancel-apply, delete and shortcut actions; delete and shortcut
 * get an onComplete lambda that the caller must run before the adapter updates its own state.
 */
class FilterPageAdapter(private val onItemSelected: (FilterConfigurationItem) -> Unit, private val onItemCancelSelected: () -> Unit, private val onItemDelete: (String, FilterOrigin, onComplete: () -> Unit) -> Unit, private val onItemShortcut: (String, Boolean, FilterOrigin, onComplete: () -> Unit) -> Unit): RecyclerView.Adapter<FilterPageAdapter.ItemViewHolder>() {

    /**
     * Each holder captures the adapter's itemWidth at creation and passes it to the nested detail
     * list.
     */
    inner class ItemViewHolder(private val binding: ConfigurationItemBinding, val width: Int): RecyclerView.ViewHolder(binding.root) {

        /**
         * Pixel width of the apply button, taken as the wider of the two uppercased labels plus
         * its horizontal padding.
         */
        var maxWidth = 0
            init {
                val capitalNames = arrayOf(getString(Strings.option_filter_config_options_select), getString(Strings.option_filter_config_options_deselect)).toList().map {
                    it.uppercase(Locale.getDefault())
                }
                // The apply button is as wide as its widest label, so toggling the label keeps its size
                val paint = binding.apply.paint
                val padding = binding.apply.paddingLeft + binding.apply.paddingRight
                capitalNames.forEach { name ->
                    maxWidth = maxOf(maxWidth, toPixelSize(paint.measureText(name)) + padding)
                }
                binding.apply.layoutParams.width = maxWidth
                // Assigning layoutParams back to the view makes the new width take effect, since
                // changing the width field alone does not request a layout.
                binding.apply.layoutParams = binding.apply.layoutParams

                // Tapping the upper area opens or closes this row's details, and only outside edit
                // mode.
                binding.upperBg.clickToShrink {
                    if (!isExpanded() && boundItem != null) { toggleSelection(boundItem!!) }
                }
                // The apply button acts as a toggle: if this row is already the applied
                // configuration it cancels it, otherwise it applies this row.
                binding.apply.clickToShrink {
                    if (!isExpanded() && boundItem != null) {
                        val item = boundItem!!
                        if (filterPageInfo?.selectedId == item.id) { clearSelection() }
                        else { selectItem(item) }
                    }
                }
                // Outside edit mode this flips the row's shortcut state, passing the inverse of
                // its current isShortcut.
                binding.addToShortCut.clickToShrink {
                    if (!isExpanded() && boundItem != null) {
                        val item = boundItem!!
                        setShortcut(item.id, !item.isShortcut)
                    }
                }
                // Delete works only in edit mode, matching bind, which shows the delete button
                // only then.
                binding.delete.clickToShrink {
                    if (isExpanded()) {
                        boundItem?.let { item ->
                            deleteItem(item)
                        }
                    }
                }
            }

        private var position = -1
        private var boundItem: FilterConfigurationItem? = null

        /**
         * The button is shown and its label switched so that it reads as deselect when the row is
         * the applied configuration.
         */
        private fun setSelectedState(selected: Boolean) {
            binding.apply.run {
                show()
                isSelected = selected
                text = if (selected) { getResString(Strings.option_filter_config_options_deselect) } else { getResString(Strings.option_filter_config_options_select) }
            }
        }

        private fun updateExpanded(expand: Boolean) {
            val item = boundItem ?: return
            // A row with no display page info can't show details, so its detail views are hidden
            // and the expand icon is left as it was.
            val pageInfo = item.displayPageInfo ?: run {
                binding.pageList.hide()
                binding.addToShortCut.hide()
                binding.emptyHint.hide()
                return
            }
            binding.expand.show()
            if (expand) {
                binding.expand.setImageResource(Drawables.icSettingCollapse)
                // The add-to-shortcut button shows only when the page's filter origin allows
                // shortcuts.
                if (canShortcut()) {
                    binding.addToShortCut.show()
                }
                else {
                    binding.addToShortCut.hide()
                }
                // Shelf-origin pages use a different shortcut label from the other origins.
                binding.addToShortCut.text = if (filterPageInfo?.filterOrigin == FilterOrigin.SHELF) { getString(Strings.search_shortcuts_t) } else { getString(Strings.item_filter_config_shortcuts_t) }
                if (pageInfo.isEmpty()) {
                    binding.pageList.hide()
                    binding.emptyHint.show()
                }
                else {
                    binding.emptyHint.hide()
                    binding.pageList.show()
                    // The nested list's decoration, adapter and layout manager are set up once per
                    // holder, so rebinding a recycled holder doesn't stack decorations.
                    if (binding.pageList.adapter == null) {
                        binding.pageList.apply {
                            val res = resources
                            addItemDecoration(SpacingItemDecoration(res,
                                    right = getDimensionPixelSize(Dimens.filter_config_spacing),
                                    dividerColor = this@ItemViewHolder.getColor(Colors.filter_config_divider),
                                    bottom = getDimensionPixelSize(Dimens.filter_config_spacing)
                            ))
                            adapter = ConfigurationItemAdapter()
                            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                        }
                    }
                    (binding.pageList.adapter as ConfigurationItemAdapter).setItems(width, pageInfo)
                }
            }
            else {
                binding.expand.setImageResource(Drawables.icSettingExpand)
                binding.pageList.hide()
                binding.addToShortCut.hide()
                binding.emptyHint.hide()
            }
        }

        /**
         * Edit mode hides the apply, expand and detail views and shows delete; normal mode shows
         * apply and opens details only for the row matching selectedKey.
         */
        fun bind(dataPosition: Int, item: FilterConfigurationItem) {
            boundItem = item
            this.position = dataPosition
            binding.name.text = item.name
            if (isExpanded()) {
                binding.delete.show()
                binding.mask.isClickable = false
                if (canShortcut()) {
                    if (item.isShortcut) {
                        binding.shortCutted.show()
                    }
                    else {
                        binding.shortCutted.hide()
                    }
                }
                else {
                    binding.shortCutted.hide()
                }
                binding.addToShortCut.hide()
                binding.emptyHint.hide()
                binding.pageList.hide()
                binding.apply.hide()
                binding.expand.hide()
            }
            else {
                binding.delete.hide()
                binding.mask.isClickable = true
                if (canShortcut()) {
                    if (item.isShortcut) {
                        binding.shortCutted.show()
                        // The shortcut button's drawable is a different resource for rows that are
                        // already shortcuts than for rows that are not.
                        binding.addToShortCut.setDrawables(binding.addToShortCut.getDrawable(Drawables.minor_white_50))
                    }
                    else {
                        binding.shortCutted.hide()
                        binding.addToShortCut.setDrawables(binding.addToShortCut.getDrawable(Drawables.minor_white_20))
                    }
                }
                else {
                    binding.shortCutted.hide()
                    binding.addToShortCut.hide()
                }
                updateExpanded(selectedKey == item.id)
                setSelectedState(filterPageInfo?.selectedId == item.id)
            }
        }
    }

    /**
     * Width passed by setData and handed to every holder created afterwards.
     */
    private var itemWidth: Int = 0

    private val items = mutableListOf<FilterConfigurationItem>()

    /**
     * Id of the row whose details are open, or null; it is separate from the page info's
     * selectedId.
     */
    private var selectedKey: String? = null

    /**
     * Edit mode flag for the whole adapter, flipped by toggleExpanded and reset by setData.
     */
    private var expanded = false

    private var filterPageInfo: ConfigurationFilterPageInfo? = null

    /**
     * Clears the applied configuration on the shared page info, refreshes its row if it is still
     * listed, and always notifies onItemCancelSelected.
     */
    private fun clearSelection() {
        val pageInfo = filterPageInfo ?: return
        val itemIndex = items.indexOfFirst { it.id == pageInfo.selectedId }
        pageInfo.selectedId = null
        if (itemIndex != -1) {
            notifyItemChanged(itemIndex)
        }
        onItemCancelSelected()
    }

    /**
     * Nothing happens without page info and a filter origin; after the caller confirms, the item
     * leaves the adapter list and its matching entries leave the page info's options and
     * configurationItems.
     */
    private fun deleteItem(item: FilterConfigurationItem) {
        val pageInfo = filterPageInfo ?: return
        val filterOrigin = pageInfo.filterOrigin ?: return
        onItemDelete(item.id, filterOrigin) {
            items.remove(item)
            val optionItem = filterPageInfo?.options?.find { it.key == item.id }
            val itemFromFeatured = filterPageInfo?.configurationItems?.find { it.id == item.id }
            filterPageInfo?.options?.let { (it as MutableCollection<FilterOptionItem?>).remove(optionItem) }
            filterPageInfo?.configurationItems?.let { (it as MutableCollection<FilterConfigurationItem?>).remove(itemFromFeatured) }
            notifyDataSetChanged()
        }
    }

    /**
     * Only the old and new rows are refreshed. With "a" open at index 0, tapping "b" at index 2
     * refreshes rows 0 and 2; tapping "b" again sets selectedKey to null and refreshes only row 2.
     */
    private fun toggleSelection(item: FilterConfigurationItem) {
        val oldItemIndex = items.indexOfFirst { it.id == selectedKey }.takeIf { it != -1 }
        selectedKey = if (item.id == selectedKey) {
            null
        } else {
            item.id
        }
        val newItemIndex = items.indexOfFirst { it.id == selectedKey }.takeIf { it != -1 }
        if (oldItemIndex != null) {
            notifyItemChanged(oldItemIndex)
        }
        if (newItemIndex != null) {
            notifyItemChanged(newItemIndex)
        }
    }

    /**
     * The previous applied row is found before selectedId changes, so both the old and the new row
     * redraw their button label.
     */
    private fun selectItem(item: FilterConfigurationItem) {
        val pageInfo = filterPageInfo ?: return
        val olsItemIndex = items.indexOfFirst { it.id == pageInfo.selectedId }.takeIf { it != -1 }
        pageInfo.selectedId = item.id
        val newItemIndex = items.indexOfFirst { it.id == pageInfo.selectedId }.takeIf { it != -1 }
        if (olsItemIndex != null) {
            notifyItemChanged(olsItemIndex)
        }
        if (newItemIndex != null) {
            notifyItemChanged(newItemIndex)
        }
        onItemSelected(item)
    }

    /**
     * The count comes from the page info's options, not from the adapter's items, so shortcuts
     * held by options that have no row still count.
     */
    private fun setShortcut(key: String, add: Boolean) {
        val pageInfo = filterPageInfo ?: return
        val filterOrigin = pageInfo.filterOrigin ?: return
        val shortcutItems = pageInfo.options?.filter { it.isShortcut } ?: return
        // Adding is refused with a toast when eight or more options are already shortcuts;
        // removing is always passed on.
        if (shortcutItems.size >= 8 && add) {
            val context = appContext()!!
            val string = context.resources.getString(Strings.search_error_shortcut_limit)
            context.toast(string)
            return
        }
        // After confirmation the flag is updated on the adapter row, the matching option and the
        // cached configuration item, so all three stay the same.
        onItemShortcut(key, add, filterOrigin) {
            items.find { it.id == key }?.isShortcut = add
            val index = items.indexOfFirst { it.id == key }
            if (index != -1) notifyItemChanged(index)
            filterPageInfo?.options?.find { it.key == key }?.isShortcut = add
            filterPageInfo?.configurationItems?.find { it.id == key }?.isShortcut = add
        }
    }

    /**
     * Every row is rebound, because each row's layout depends on edit mode.
     */
    fun toggleExpanded() {
        expanded = !expanded
        notifyItemRangeChanged(0, itemCount)
    }

    fun isExpanded(): Boolean = expanded

    /**
     * False when there is no page info or no filter origin; otherwise FilterManager decides from
     * the origin.
     */
    private fun canShortcut(): Boolean {
        val pageInfo = filterPageInfo ?: return false
        val filterOrigin = pageInfo.filterOrigin ?: return false
        return FilterManager.canShortcut(filterOrigin)
    }

    /**
     * Returns a snapshot, so later changes to the adapter's list don't show in the returned list.
     */
    fun getItemsCopy(): List<FilterConfigurationItem> {
        return items.toList()
    }

    /**
     * Resets edit mode and the open row before loading, so state from a previous page never
     * carries over.
     */
    fun setData(context: Context, filterHelper: FilterHelper, filterPageInfo: ConfigurationFilterPageInfo?, width: Int) {
        this.itemWidth = width
        this.filterPageInfo = filterPageInfo
        expanded = false
        selectedKey = null
        items.clear()
        if (filterPageInfo != null) {
            val source = filterPageInfo.options
            if (source != null) {
                // Configuration items are built from the options only once and cached on the page
                // info, so later calls reuse the same objects, whose shortcut flags and removals
                // stay in sync.
                val configurationItems = filterPageInfo.configurationItems ?: FilterOptionItem.toConfigurationItems(context, source, filterHelper)
                filterPageInfo.configurationItems = configurationItems
                items.addAll(configurationItems)
            }
        }
        // A full refresh is used because both the item count and every row's state may have
        // changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Holders get the itemWidth current at creation, so setData should give the width before rows
     * are created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = ConfigurationItemBinding.inflate(parent.layoutInflater(), parent, false)
        return ItemViewHolder(binding, itemWidth)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(position, items[position])
    }
}
