package com.netease.buff.theme

import com.netease.buff.R

/**
 * A look of the main screen's bottom bar: the icon of each tab and the tab colours. The themes
 * differ in the home tab's label (see BottomNavigationView.setTabTextByTheme).
 */
sealed class AppTheme {

    /** A tab's icons and the colour of its label when selected (null: the default colour). */
    class TabIcons(val selectedIcon: Int, val unselectedIcon: Int, val selectedColor: Int? = null)

    open fun homeTab() = TabIcons(R.drawable.tab_home, R.drawable.tab_home)
    open fun discoveryTab() = TabIcons(R.drawable.tab_discovery, R.drawable.tab_discovery)
    open fun inventoryTab() = TabIcons(R.drawable.tab_inventory, R.drawable.tab_inventory)
    open fun messageTab() = TabIcons(R.drawable.tab_message, R.drawable.tab_message)
    open fun notificationTab() = TabIcons(R.drawable.tab_mine, R.drawable.tab_mine)

    /** The tint of unselected icons; null leaves them as drawn. */
    open fun unselectedTint(): Int? = R.color.colorTabUnselected

    object Theme1 : AppTheme()
    object Theme2 : AppTheme()
    object Theme3 : AppTheme()
    object Theme4 : AppTheme()
    object Theme5 : AppTheme()
    object Theme6 : AppTheme()
    object Theme7 : AppTheme()
    object Theme8 : AppTheme()
}
