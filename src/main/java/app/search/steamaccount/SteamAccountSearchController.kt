/*
 * Decides whether a Steam account picker appears on a search page, in which of two styles, and
 * which account starts selected. bind stores the page config, both views and the selection
 * callback, then runs updateViews. refresh runs updateViews again with the stored values and does
 * nothing until bind has supplied both views. updateViews builds the account and item lists from
 * SteamAccountManager and chooses the starting item. It shows at most one of the two views and
 * hides the other. selectedSteamId reads the selection from whichever view the config's viewMode
 * names.
 */
package app.search.steamaccount

import searchview.SearchViewMode as SortType

import app.market.steam.SteamAccountManager

import extensions.hide
import extensions.show

import com.netease.buff.market.search.model.SteamAccountInfo
import com.netease.buff.market.search.model.SteamAccountPageConfig
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.search.searchView.steamAccount.SteamAccountDropDownView
import com.netease.buff.market.search.searchView.steamAccount.SteamAccountFullWidthView
import steamdata.SteamAccountDataType as SearchMode

internal class SteamAccountSearchController {

    var fullWidthView: SteamAccountFullWidthView? = null
    var dropDownView: SteamAccountDropDownView? = null
    var pageConfig: SteamAccountPageConfig.SteamAccountPageConfigItem? = null
    var selectedItem: SteamAccountSearchItem? = null
    /**
     * A no-op until bind sets it, so selections made before bind are not reported.
     */
    var onSelected: (SteamAccountSearchItem) -> Unit = {}

    /**
     * Reads the view that matches viewMode whether or not that view is visible. Gives null when no
     * config is bound.
     */
    val selectedSteamId: String?
        get() = when (pageConfig?.viewMode) {
            SortType.FULL_WIDTH -> fullWidthView?.getSelectedSteamID()
            SortType.DROP_DOWN -> dropDownView?.getSelectedSteamID()
            null -> null
        }

    private fun updateViews(
        config: SteamAccountPageConfig.SteamAccountPageConfigItem?,
        dropDownView: SteamAccountDropDownView,
        fullWidthView: SteamAccountFullWidthView
    ) {
        // A missing config hides both views and builds no lists.
        if (config == null) {
            dropDownView.hide()
            fullWidthView.hide()
        } else {
            val accounts = mutableListOf<SteamAccountInfo>()
            val items = mutableListOf<SteamAccountSearchItem>()
            // Set when dataType is EXCLUDE_ALL and passed to buildSearchItems.
            val includeAll = config.dataType == SearchMode.EXCLUDE_ALL
            when {
                SteamAccountManager.hasPermission() -> {
                    // && binds tighter than ||. With keepWhenHavePermission set, the picker needs
                    // more than one account, so 1 account hides it and 2 show it. Without that
                    // flag, isAccountSelectorEnabled alone decides.
                    if (config.keepWhenHavePermission && SteamAccountManager.getAccounts().size > 1 || !config.keepWhenHavePermission && SteamAccountManager.isAccountSelectorEnabled()) {
                        accounts.addAll(SteamAccountManager.getAccounts())
                        items.addAll(SteamAccountSearchItem.buildSearchItems(includeAll))
                    } else {
                        dropDownView.hide()
                        fullWidthView.hide()
                        return
                    }
                }
                else -> {
                    // Without permission, hidden accounts and disabled items are dropped. The
                    // picker then needs keepWhenHaveNoPermission and at least two visible
                    // accounts, so 3 accounts with 2 hidden leave 1 and hide both views.
                    accounts.addAll(SteamAccountManager.getAccounts().filter { !it.hidden })
                    if (config.keepWhenHaveNoPermission && accounts.size > 1) {
                        items.addAll(SteamAccountSearchItem.buildSearchItems(includeAll).filter { !it.disable })
                    } else {
                        dropDownView.hide()
                        fullWidthView.hide()
                        return
                    }
                }
            }

            // Keeps the earlier choice if an item with its steamID is still listed, otherwise
            // falls back to the last item. For example, with items [A, B], a previous choice of B
            // stays B and a previous choice of C becomes B. The result is null only when items is
            // empty.
            val selectedItem = (items.firstOrNull { it.steamID == this.selectedItem?.steamID } ?: items.lastOrNull())

            // Each branch shows only its own view, and only when both accounts and a starting item
            // exist. It always hides the other view, so the two are never shown together.
            when (config.viewMode) {
                SortType.FULL_WIDTH -> {
                    if (accounts.isNotEmpty() && selectedItem != null) {
                        fullWidthView.show()
                        // onSelected runs before selectedItem is updated, so the callback still
                        // sees the previous choice on this controller. The stored item is the one
                        // a later refresh selects again.
                        fullWidthView.setData(items, selectedItem, config.keepWhenHavePermission) {
                            this@SteamAccountSearchController.onSelected.invoke(it)
                            this@SteamAccountSearchController.selectedItem = it
                        }
                    } else {
                        fullWidthView.hide()
                    }
                    dropDownView.hide()
                }
                SortType.DROP_DOWN -> {
                    if (accounts.isNotEmpty() && selectedItem != null) {
                        dropDownView.show()
                        dropDownView.setItems(items, selectedItem, config.keepWhenHavePermission) {
                            this@SteamAccountSearchController.onSelected.invoke(it)
                            this@SteamAccountSearchController.selectedItem = it
                        }
                    } else {
                        dropDownView.hide()
                    }
                    fullWidthView.hide()
                }
            }
        }
    }

    /**
     * Must run before refresh can do anything, because refresh needs the views stored here.
     */
    fun bind(steamAccountPageConfig: SteamAccountPageConfig.SteamAccountPageConfigItem?, steamAccountFullWidthView: SteamAccountFullWidthView, steamAccountDropDownView: SteamAccountDropDownView, onSteamAccountSelected: (SteamAccountSearchItem) -> Unit) {
        this.pageConfig = steamAccountPageConfig
        this.fullWidthView = steamAccountFullWidthView
        this.dropDownView = steamAccountDropDownView
        this.onSelected = onSteamAccountSelected

        updateViews(steamAccountPageConfig, steamAccountDropDownView, steamAccountFullWidthView)
    }

    /**
     * Uses the config, views and selectedItem stored by bind, so the user's last choice stays
     * selected if it is still listed.
     */
    fun refresh() {
        this.dropDownView?.let { dropDownView ->
            this.fullWidthView?.let { fullWidthView ->
                updateViews(this.pageConfig, dropDownView, fullWidthView)
            }
        }
    }
}
