package app.userinfo.config

import app.settings.KeyJoiner
import preference.LongPreference

/**
 * When the user last closed the pay page's tips on bind-card discounts; the tips stay hidden for a
 * while after that.
 */
object DiscountTipsConfig {

    /** The stored hide time. */
    val store = Store

    object Store : KeyJoiner() {
        private val hiddenAtDelegate = LongPreference("pay.discount_tips_hidden_time")
        private var hiddenAt by hiddenAtDelegate

        /** When the tips were last hidden (ms); null when never. */
        fun getTipsHiddenTime(): Long? = hiddenAt

        fun saveTipsHiddenTime(timeMillis: Long) {
            hiddenAt = timeMillis
        }
    }
}
