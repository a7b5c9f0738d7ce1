/*
 * Maps drawable ids from R.drawable to fixed names in a stateless object whose members are
 * compile-time Int constants. Several names come in pairs or sets that share one prefix.
 * DrawableIds.divider names the same R.drawable.divider id as divider here.
 */
package res

import com.netease.buff.R

/**
 * Drawable resources under the names the code reads them by, joined to the one app `R`.
 */
object Drawables {
    const val bookmarkOutline = R.drawable.bookmark_outline
    const val customizeIcon = R.drawable.customize_icon
    const val divider = R.drawable.divider
    const val filterDropArrow = R.drawable.filter_drop_arrow
    const val filterDropBackground = R.drawable.filter_drop_background
    const val headerBackground = R.drawable.header_background
    /**
     * The decrease and increase icons each pair with a separate disabled id.
     */
    const val icDecrease = R.drawable.ic_decrease
    const val icDecreaseDisabled = R.drawable.ic_decrease_disabled
    const val icDone = R.drawable.ic_done
    const val icEdit = R.drawable.ic_edit
    const val icIncrease = R.drawable.ic_increase
    const val icIncreaseDisabled = R.drawable.ic_increase_disabled
    const val icSettingCollapse = R.drawable.ic_setting_collapse
    const val icSettingExpand = R.drawable.ic_setting_expand
    const val ic_checked = R.drawable.ic_checked
    /**
     * The three mode icons are distinct ids: auto, manual and manual_p2p.
     */
    const val ic_mode_auto = R.drawable.ic_mode_auto
    const val ic_mode_manual = R.drawable.ic_mode_manual
    const val ic_mode_manual_p2p = R.drawable.ic_mode_manual_p2p
    const val ic_unchecked = R.drawable.ic_unchecked
    const val loading = R.drawable.loading
    const val minor_white_20 = R.drawable.minor_white_20
    const val minor_white_50 = R.drawable.minor_white_50
    /**
     * The offline and online status icons are two separate drawables.
     */
    const val offlineStatusIcon = R.drawable.offline_status_icon
    const val onlineStatusIcon = R.drawable.online_status_icon
    const val removeIcon = R.drawable.remove_icon
}
