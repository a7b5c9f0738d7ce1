package features

/**
 * Switches of features that depend on the user's state.
 */
object FeatureSwitches {

    /** Saved filter configurations belong to an account, so they are offered once someone is logged in. */
    fun isConfigurationFilterEnabled(): Boolean = AppFeatureFlags.isLoggedIn()

    /** Trade-up contracts: offered to a user whom the server allows to make them (`allow_csgo_trade_up`). */
    fun isBrameDorContractEnabled(): Boolean = app.userinfo.config.UserInfoConfigStore.allowCsgoBrameDor

    /** The store's delivery list: it lists the account's orders, so it needs someone logged in. */
    fun isAvailable(): Boolean = AppFeatureFlags.isLoggedIn()

    /** What a list request answers while [isAvailable] is false: a failure asking to log in. */
    fun unavailableResult(): com.netease.buff.core.network.ValidatedResult<api.BaseResponse> =
        com.netease.buff.core.network.MessageResult.NullResponse(
            appcontext.AppContextHolder.context.getString(com.netease.buff.R.string.error_code_login_required), null
        )
}
