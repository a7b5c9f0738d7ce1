package res

import com.netease.buff.R

/**
 * Dimension resources under the names the code reads them by, joined to the one app `R`.
 */
object Dimens {
    const val dividerSpacing = R.dimen.divider_spacing
    const val dividerWidth = R.dimen.divider_width
    const val filter_config_spacing = R.dimen.filter_config_spacing
    const val pageMargin = R.dimen.page_margin
    const val shadowWidth = R.dimen.shadow_width
    const val stickerElevation = R.dimen.sticker_elevation
}
