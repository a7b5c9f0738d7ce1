/*
 * Gives each of these colour ids from the app's R.color a second, fixed name. The object holds no
 * state and needs no setup. Each member is a compile-time Int constant equal to its R.color id, so
 * it can be used in annotations and when branches. The value is an id, not a colour, and still has
 * to be resolved through a Context's resources.
 */
package res

import com.netease.buff.R

/**
 * Colour resources under the names the code reads them by, joined to the one app `R`.
 */
object Colors {
    const val authorName = R.color.author_name
    const val defaultName = R.color.default_name
    const val defaultState = R.color.default_state
    /**
     * divider and dividerColor point at two different colour resources, so using one name in place
     * of the other changes the colour shown.
     */
    const val divider = R.color.divider
    const val dividerColor = R.color.divider_color
    const val filterDropText = R.color.filter_drop_text
    const val filter_config_divider = R.color.filter_config_divider
    const val list_divider = R.color.list_divider
    const val offlineIconTint = R.color.offline_icon_tint
    const val popupItemNormal = R.color.popup_item_normal
    const val popupItemSelected = R.color.popup_item_selected
    const val selectedCountColor = R.color.selected_count_color
    const val shadowGradient = R.color.shadow_gradient
    const val shadowMask = R.color.shadow_mask
    const val tag_background = R.color.tag_background
    const val tag_text = R.color.tag_text
    const val textDisabled = R.color.text_disabled
    const val textHighlighted = R.color.text_highlighted
    const val textHint = R.color.text_hint
    const val textNormal = R.color.text_normal
    const val textPrimary = R.color.text_primary
    const val textSecondary = R.color.text_secondary
    const val textSelected = R.color.text_selected
    const val toolbarTint = R.color.toolbar_tint
    const val toolbarTintOnDark = R.color.toolbar_tint_on_dark
    const val webBackground = R.color.web_background
    const val webBackgroundGoodsDetails = R.color.web_background_goods_details
}
