package trade

import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.account.model.User

/** The state of the user's case trade agreement, from the user meta. */
object WeaponCaseTradeManager {

    /** Whether the user meta names an agreement state for the user (the entry applies to them). */
    fun hasAgreementState(): Boolean = UserInfoConfigStore.evdeNiaTradeAuthenticationState != null

    /** Whether the user has confirmed the agreement. */
    fun isEnabled(): Boolean =
        UserInfoConfigStore.evdeNiaTradeAuthenticationState == User.EvdeNiaTradeAgreementConfirmState.AUTHORIZED.id
}
