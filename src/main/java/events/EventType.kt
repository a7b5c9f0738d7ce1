package events

/** The app-wide events that [eventbus.EventCenter] broadcasts, each under its own action. */
enum class EventType(val action: String) {
    RECHARGE_SUCCESS("com.netease.buff.event.RECHARGE_SUCCESS"),
}
