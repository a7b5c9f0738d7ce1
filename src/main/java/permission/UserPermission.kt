package permission

import app.userinfo.config.UserInfoConfigStore

/**
 * What the signed-in user may do, as the switches of the user's feature list (the user meta,
 * stored in [UserInfoConfigStore]) allow it.
 */
object UserPermission {

    /** Whether the user may show a goods' sell orders as cards (the user meta's `allow_card_style_switch`). */
    fun canUseGoodsCardMode(): Boolean = UserInfoConfigStore.isSellingListCardModeAllowed()
}
