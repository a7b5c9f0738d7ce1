package status

import sv.ValueProvider

/**
 * Whether the user's buy orders take supplies ([ONLINE]) or are paused ([OFFLINE]); [value] is the
 * buy-order state the server sends ([app.userinfo.config.UserInfoConfigStore.buyOrderState]).
 */
enum class OnlineStatus(override val value: String) : ValueProvider {
    ONLINE("online"),
    OFFLINE("offline"),
}

/** The buy-order state, as the buy-order pages name it. */
typealias BuyOrderStatus = OnlineStatus
