package com.netease.buff.theme

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.netease.buff.R

/**
 * A theme as the theme screen previews it: a page in the theme's colours above the bottom bar,
 * whose first tab (the market's sell orders) shows as selected.
 */
data class ThemeItem(val state: ThemeState) {

    /** A tab of the previewed bottom bar: the colour of its icon and of its label. */
    class TabItem(@ColorRes private val iconColor: Int, @ColorRes private val textColor: Int) {
        @ColorRes
        fun asThemePreviewTabItemColor(): Int = iconColor

        @ColorRes
        fun asThemePreviewNavTextColor(): Int = textColor
    }

    private val isDark: Boolean
        get() = state == ThemeState.Dark || state == ThemeState.DarkClassic || state == ThemeState.DarkDecorated

    /** The colour of the selected tab: the plain themes' blue, the classic ones' black or white, or the decorated gold. */
    @ColorRes
    private fun selectedColor(): Int = when (state) {
        ThemeState.Light, ThemeState.Dark -> R.color.colorTabSelected
        ThemeState.LightClassic -> R.color.text_on_light
        ThemeState.DarkClassic -> R.color.white
        ThemeState.LightDecorated, ThemeState.LightFestive, ThemeState.LightSeasonal, ThemeState.DarkDecorated -> R.color.theme_preview_decorated
    }

    @DrawableRes
    fun getPreviewImage(): Int = R.drawable.theme_preview_page

    /** The page's colour. */
    @ColorRes
    fun getTint(): Int? = if (isDark) R.color.theme_preview_dark else R.color.white

    @DrawableRes
    fun getTabBackground(): Int = if (isDark) R.drawable.theme_preview_bar_dark else R.drawable.theme_preview_bar_light

    fun getSellOrderTabItem(): TabItem = TabItem(selectedColor(), selectedColor())

    fun getSecondTabItem(): TabItem = unselectedTab()

    fun getThirdTabItem(): TabItem = unselectedTab()

    fun getFourthTabItem(): TabItem = unselectedTab()

    fun getFifthTabItem(): TabItem = unselectedTab()

    private fun unselectedTab(): TabItem = TabItem(R.color.colorTabUnselected, R.color.colorTabUnselected)
}
