package configs

import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.jumper.Entry

/**
 * The account's settings read by the store screens: how often the delivery list polls, and the
 * prompts shown around a delivery.
 */
object AccountConfig {
    fun general(): GeneralConfig = GeneralConfig

    fun storeConfig(): StoreConfig = StoreConfig
}

/** The store part of [AccountConfig]. */
object StoreConfig {
    /** The page the store-offline prompt of the launch config opens: the store settings, unless the server names another. */
    fun offlineEntry(): Entry =
        PersistentConfig.appConfigOrDefault.appDataConfig.text.storeOfflinePrompt?.entry ?: Entry(Entry.Type.STORE_SETTINGS.value)
}

/** The general part of [AccountConfig]. */
object GeneralConfig {
    private val deliveryPolling = DeliveryPolling()

    fun deliveryPolling(): DeliveryPolling = deliveryPolling

    fun prompts(): DeliveryPrompts = DeliveryPrompts
}

/**
 * How often the delivery list is fetched again while shown: every [activeMillis] while the screen
 * is on, every [idleMillis] while it is off.
 */
class DeliveryPolling(val activeMillis: Long = 5_000L, val idleMillis: Long = 60_000L)

/** The wait between two polls while the screen is on, in milliseconds. */
fun DeliveryPolling.activeInterval(): Long = activeMillis

/** The wait between two polls while the screen is off, in milliseconds. */
fun DeliveryPolling.idleInterval(): Long = idleMillis

/**
 * The prompts of the delivery list. None is configured, so each is null: a null prompt shows no
 * dialog and goes on at once (see `app.prompt.showPrompt`).
 */
object DeliveryPrompts {
    /** Shown before the selected orders are delivered. */
    fun deliveryConfirm(): PromptTextConfig? = null

    /** Shown when manual P2P orders wait but the account's Steam API key is not valid. */
    fun apiKeyExpired(): PromptTextConfig? = null
}
