/*
 * Keeps the app's persistent settings in a key-value store. Most settings are delegated properties
 * backed by preference items; the rest are JSON strings that are read and written by hand through
 * readString, putSettingIfChanged and putSetting. The launch config comes in through
 * updateAppConfig. That method caches it in memory, stores an encoded JSON copy, pushes the
 * per-game listing switches into Keys, and moves appId onto a visible game when the game list
 * changes. loadAppConfig later rebuilds the cache from the store. Changes to appId are published
 * through appIdFlow, and privacy consent is mirrored into a StateFlow that the consent preference
 * refreshes on every write.
 */
package com.netease.buff.core

import app.userinfo.config.AccountConfigStore
import androidx.lifecycle.MutableLiveData
import codec.TextCodec
import com.netease.buff.account.model.User
import com.netease.buff.announcement.model.AnnouncementScenes
import com.netease.buff.core.model.AppConfig
import com.netease.buff.core.model.AppDataConfig
import com.netease.buff.core.model.ListContainer
import com.netease.buff.core.model.MarketTabListContainer
import com.netease.buff.core.model.StringMapContainer
import com.netease.buff.market.model.MarketTabItem
import com.squareup.moshi.Types
import coroutine.AppCoroutineScope
import extensions.launchTask
import app.game.GameConfig
import ui.dialog.FormEncoder
import kotlinx.coroutines.flow.MutableStateFlow
import preference.BooleanConfigItem
import preference.IntConfigItem
import preference.LongPreference
import preference.NullableStringPreference
import preference.StringConfigItem
import preference.jsonConfigItem
import report.AppIdChangedEvent
import report.ErrorReport
import app.settings.KeyJoiner
import java.lang.reflect.ParameterizedType

object PersistentConfig : KeyJoiner() {

    private val deviceIdPref = StringConfigItem("device_id")
    private val deviceUuidPref = StringConfigItem("device_uuid")
    /**
     * The callback gets the old and new ids and acts only on a real change. It broadcasts the game
     * switch at once. Then, on the app coroutine scope, it sends the change event and posts the
     * current appId to appIdFlow.
     */
    private val appIdPref = NullableStringPreference("app_id", defaultValue = "730", onChange = { oldValue: String, newValue: String ->
        if (oldValue != newValue) {
            GameConfig.sendSwitchBroadcast()
            AppCoroutineScope.launchTask {
                AppIdChangedEvent(oldValue, newValue).send()
                appIdFlow.postValue(appId)
            }
        }
    })
    /**
     * This is the only item in this object that is created with clearOnLogOut set.
     */
    private val preferredWithdrawCardPref = NullableStringPreference("card_withdraw", clearOnLogOut = true)
    private val preferredRechargeChannelPref = StringConfigItem("preferred_recharge_channel")
    private val showOpenAutoRetrievalHintPref = BooleanConfigItem("show_open_auto_retrieval_hint", defaultValue = true)
    private val showOpenAutoRetrievalConfirmHintPref = BooleanConfigItem("show_open_auto_retrieval_confirm_hint", defaultValue = true)
    private val steamConfirmationGuideShownPref = BooleanConfigItem("steam_confirmation_guide_shown", defaultValue = false)
    private val steamConfirmationGuideIgnoredPref = BooleanConfigItem("steam_confirmation_guide_ignored", defaultValue = false)
    private val steamSendTradeNoMorePromptPref = BooleanConfigItem("steam_send_trade_no_more_prompt", defaultValue = false)
    private val steamSendTradeSuccessNoMorePromptPref = BooleanConfigItem("steam_send_trade_success_no_more_prompt", defaultValue = false)
    private val marketTabManualSortPref = BooleanConfigItem("market_tab_manual_sort", defaultValue = false)

    private val dismissedUpdateVersionPref = IntConfigItem("dismissed_update_version")
    private val settingsBadgeVisiblePref = BooleanConfigItem("settings_badge_visible", defaultValue = true)

    /**
     * Every raw write recomputes consent from the stored version and pushes it into
     * consentStateFlow, so collectors see the new state without polling.
     */
    private val privacyPolicyConsentedVersionPref = IntConfigItem(
        "privacy_policy_and_user_agreement_consented_version",
        onRawSet = { _, _ ->
            consentStateFlow.value = hasPrivacyPolicyConsented()
        }
    )

    /**
     * The flow is lazy, so its first value is read from the store on first use rather than when
     * the object is built.
     */
    private val consentStateFlow by lazy {
        MutableStateFlow(hasPrivacyPolicyConsented())
    }
    /**
     * This returns the same MutableStateFlow instance as consentStateFlow, so a value set through
     * it is the value every collector sees.
     */
    val consentStateFlowView: MutableStateFlow<Boolean> by lazy { consentStateFlow }

    /**
     * The list is loaded once from the stored ListContainer JSON. A missing key or unparsable JSON
     * gives an empty mutable list. After that, the in-memory list is what hasUserCenterBadge reads
     * and what addUserCenterBadge writes back whole.
     */
    private val userCenterBadges by lazy {
        val list = readString("user_center_badges_shown")?.let {
            FormEncoder.fromJson<ListContainer>(it)
        }?.items?.toMutableList() ?: mutableListOf()
        return@lazy list
    }

    private val autoLanguagePref = BooleanConfigItem("auto-language", defaultValue = true)
    private val languageIdPref = StringConfigItem("language")
    private val firstHintSteamChoiceInfoPref = BooleanConfigItem("first_hint_steam_choice_info", defaultValue = true)
    private val firstHintIpLocationPref = BooleanConfigItem("first_hint_ip_location", defaultValue = true)
    private val weChatBindNotifyPref = BooleanConfigItem("wx_bind_notified", defaultValue = true)
    private val storeOnlinePref = BooleanConfigItem("store_online", defaultValue = true)
    private val mostRecentUnsuccessfulPurchaseTimestampPref = LongPreference("most_recent_unsuccessful_purchase_timestamp")
    private val priceChangeNotifyCouponRecommendedPref = BooleanConfigItem("price_change_notify_coupon_recommended", defaultValue = false)
    private val buyingWeaponStickerScratchedNoteShownPref = BooleanConfigItem("buying__weapon_sticker_scratched_note_shown", defaultValue = false)
    private val remarkSettingHintShownPref = BooleanConfigItem("remark_setting_hint_shown", defaultValue = false)
    private val autoRemarkAlertShownPref = BooleanConfigItem("auto_remark_alert_shown", defaultValue = false)
    private val sellingManualStickerScrapingNoteDismissedPref = BooleanConfigItem("selling_manual_sticker_scraping_note_dismissed", defaultValue = false)
    /**
     * The item stores a List<String> as JSON, described to Moshi as a parameterized List type. Its
     * key is supplied by the lambda.
     */
    private val csgoPaintSeedSearchHistoryPref = jsonConfigItem<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java),
        { "csgo__paint_seed_search_history" },
        false, false, null, null, null
    )
    private val csgoCollectionsNewClickedPref = jsonConfigItem<List<String>>(
        Types.newParameterizedType(List::class.java, String::class.java),
        { "csgo_collection_new_clicked_ids" },
        false, false, null, null, null
    )
    private val ovsMarketHomeBrasaViaGuideShownPref = BooleanConfigItem("ovs_market_home_fast_supply_guide_shown", defaultValue = false)
    private val sellingListDisplayModePref = StringConfigItem("selling_list_card_user_preference")
    private val rentListDisplayModePref = StringConfigItem("rent_list_card_user_preference")

    var deviceId: String? by deviceIdPref
    var deviceUUID: String? by deviceUuidPref
    var appId: String by appIdPref

    /** Same as [appId]. */
    fun getAppId2(): String = appId
    /**
     * The initial value is appId at the time the object is built. Later values come from
     * appIdPref's change callback and from updateAppConfig, both through postValue.
     */
    val appIdFlow = MutableLiveData(appId)
    var preferredWithdrawCard: String by preferredWithdrawCardPref
    var preferredRechargeChannel: String? by preferredRechargeChannelPref
    var shouldShowOpenAutoRetrievalHint: Boolean by showOpenAutoRetrievalHintPref
    var shouldShowOpenAutoRetrievalConfirmHint: Boolean by showOpenAutoRetrievalConfirmHintPref
    var steamConfirmationGuideShown: Boolean by steamConfirmationGuideShownPref
    var steamConfirmationGuideIgnored: Boolean by steamConfirmationGuideIgnoredPref
    var steamSendTradeNoMorePrompt: Boolean by steamSendTradeNoMorePromptPref
    var steamSendTradeSuccessNoMorePrompt: Boolean by steamSendTradeSuccessNoMorePromptPref
    var marketTabManualSort: Boolean by marketTabManualSortPref
    var privacyPolicyAndUserAgreementConsentedVersion: Int? by privacyPolicyConsentedVersionPref
    var dismissedUpdateVersion: Int? by dismissedUpdateVersionPref
    var settingsBadgeVisible: Boolean by settingsBadgeVisiblePref
    var autoLanguageForLocaleManager: Boolean by autoLanguagePref
    var languageIdPickedForLocaleManager: String? by languageIdPref
    var firstHintForSteamChoiceInfo: Boolean by firstHintSteamChoiceInfoPref
    var firstHintIpLocation: Boolean by firstHintIpLocationPref

    /** Same as [firstHintIpLocation]. */
    fun getFirstHintIpLocation2(): Boolean = firstHintIpLocation
    var weChatBindNotify: Boolean by weChatBindNotifyPref
    var storeOnline: Boolean by storeOnlinePref
    var mostRecentUnsuccessfulPurchaseTimestamp: Long? by mostRecentUnsuccessfulPurchaseTimestampPref
    var priceChangeNotifyCouponRecommended: Boolean by priceChangeNotifyCouponRecommendedPref
    var buyingWeaponStickerScratchedNoteShown: Boolean by buyingWeaponStickerScratchedNoteShownPref
    var remarkSettingHintShown: Boolean by remarkSettingHintShownPref
    /** Whether the user has turned down the auto remark warning once, so it isn't shown again. */
    var autoRemarkAlertShown: Boolean by autoRemarkAlertShownPref
    var sellingManualStickerScrapingNoteDismissed: Boolean by sellingManualStickerScrapingNoteDismissedPref
    var csgoPaintSeedSearchHistory: List<String>? by csgoPaintSeedSearchHistoryPref
    var csgoCollectionsNewClickedList: List<String>? by csgoCollectionsNewClickedPref
    var ovsMarketHomeBrasaViaGuideShown: Boolean by ovsMarketHomeBrasaViaGuideShownPref
    var sellingListDisplayModePrefer: String? by sellingListDisplayModePref
    var rentListDisplayModePrefer: String? by rentListDisplayModePref

    /**
     * This is the in-memory copy of the launch config. It is filled either by updateAppConfig or
     * lazily by loadAppConfig from the stored JSON.
     */
    private var cachedAppConfig: AppConfig? = null

    /**
     * A null config, or one with no visible games, is reported and dropped: nothing is cached or
     * stored, and the current game is left alone.
     */
    fun updateAppConfig(appConfig: AppConfig?) {
        if (appConfig == null) {
            ErrorReport(IllegalArgumentException("setting a null config")).send()
            return
        }

        val gameList = appConfig.appDataConfig.visibleGames
        if (gameList.isEmpty()) {
            ErrorReport(IllegalArgumentException("game list is empty")).send()
            return
        }

        val oldAppConfig = cachedAppConfig
        // Switching is skipped only when a config was already cached and its visible games match
        // the new ones. When nothing is cached in memory yet, the switch step always runs, even if
        // an identical config is on disk.
        val noNeedSwitching = oldAppConfig != null && !appConfig.appDataConfig.isGamesChanged(oldAppConfig.appDataConfig.visibleGames)
        // The cache is updated before the store write, so loadAppConfig returns the new config
        // straight away.
        cachedAppConfig = appConfig
        // The per-game switches of the listing screens come with the config, as its other switches do.
        appConfig.appDataConfig.inventoryConfig?.let {
            // Each switch takes the full per-game values from the config's inventory block. When
            // that block is absent, the switches keep their stored values.
            Keys.newListingPage().setAll(it.newListingPage)
            Keys.newChangePricePage().setAll(it.newChangePricePage)
        }

        // The config is serialized with its Moshi adapter and then passed through
        // TextCodec.encode. loadAppConfig reverses this with decode before parsing.
        val configJson = FormEncoder.moshi.adapter(AppConfig::class.java).toJson(appConfig).let(TextCodec::encode)

        putSettingIfChanged("app_config", configJson)

        if (noNeedSwitching) return

        val ids = gameList.map { it.appId }
        // Example: with visible ids ["a", "b"] and appId "c", appId becomes "a", which also fires
        // appIdPref's change callback. If appId is already "a" or "b", it is kept.
        if (appId !in ids) {
            appId = ids[0]
        }
        // The broadcast and post run whenever the game list changed, even if appId itself stayed
        // the same.
        GameConfig.sendSwitchBroadcast()
        appIdFlow.postValue(appId)
    }

    /**
     * The getter parses the stored JSON as Map<String, AnnouncementScenes> using a Moshi
     * parameterized type, and returns null when the key is absent. The setter stores the JSON of
     * the whole map, skipping the write when the text is unchanged.
     */
    var announcements: Map<String, AnnouncementScenes>?
        get() {
            val json = readString("announcements") ?: return null
            val type: ParameterizedType = Types.newParameterizedType(Map::class.java, String::class.java, AnnouncementScenes::class.java)
            @Suppress("UNCHECKED_CAST")
            return FormEncoder.fromJson(json, type) as Map<String, AnnouncementScenes>?
        }
        set(value) {
            putSettingIfChanged("announcements", FormEncoder.toJson(value))
        }

    /**
     * The whole list replaces the stored one, wrapped in a ListContainer. announcementsShown reads
     * it back.
     */
    fun setAnnouncementsShown(value: List<String>) {
        putSettingIfChanged("announcements_shown", FormEncoder.toJson(ListContainer(value)))
    }

    /**
     * This works like setAnnouncementsShown, but under a separate key that
     * announcementsShownSticky reads.
     */
    fun setAnnouncementsShownSticky(value: List<String>) {
        putSettingIfChanged("user_show_announcements_shown_sticky", FormEncoder.toJson(ListContainer(value)))
    }

    val announcementsShown: List<String>
        get() {
            // Only the tail of the stored list is returned. With 13 stored ids, subList(3, 13)
            // gives the last 10; with 4 ids, maxOf clamps the start to 0 and all 4 are returned. A
            // missing key or unparsable JSON gives an empty list.
            val sizeLimit = 10 // only the 10 most recent ids are returned
            val json = readString("announcements_shown") ?: return emptyList()
            val rawIds = FormEncoder.fromJson(json, ListContainer::class.java)?.items ?: return emptyList()
            return rawIds.subList(maxOf(0, rawIds.size - sizeLimit), rawIds.size)
        }

    val announcementsShownSticky: List<String>
        get() {
            // The same tail rule as announcementsShown, applied to the sticky key.
            val sizeLimit = 10 // only the 10 most recent ids are returned
            val json = readString("user_show_announcements_shown_sticky") ?: return emptyList()
            val rawIds = FormEncoder.fromJson(json, ListContainer::class.java)?.items ?: return emptyList()
            return rawIds.subList(maxOf(0, rawIds.size - sizeLimit), rawIds.size)
        }

    /**
     * When nothing is stored or parseable, the getter falls back to AppConfig.empty(). The setter
     * goes through updateAppConfig, so its null and empty-game-list checks apply here too.
     */
    var appConfigOrDefault: AppConfig
        get() = loadAppConfig() ?: AppConfig.empty()
        set(value) {
            updateAppConfig(value)
        }

    /**
     * The cache is checked once without the lock and again inside it, so concurrent first callers
     * parse the stored JSON only once. A missing key or failed decode returns null and leaves the
     * cache empty, so the next call tries again.
     */
    fun loadAppConfig(): AppConfig? {
        if (cachedAppConfig == null) {
            synchronized("app_config") {
                if (cachedAppConfig == null) {
                    val raw = readString("app_config") ?: return null
                    val json = TextCodec.decode(raw) ?: return null
                    cachedAppConfig = FormEncoder.fromJson<AppConfig>(json)
                }
            }
        }
        return cachedAppConfig
    }

    /**
     * The name is looked up from appId through GameConfig. When that lookup gives nothing, the
     * name falls back to the first visible game in the current config.
     */
    val currentGame: String
        get() = GameConfig.findGameName(appId) ?: appConfigOrDefault.appDataConfig.visibleGames[0].name

    /**
     * This alias and the appId accessors below return the same values as the properties they wrap.
     * No extra lookup is done.
     */
    fun currentGame(): String = currentGame

    /** The current game's app id, e.g. "730". */
    fun currentGameId(): String = appId

    fun getCurrentAppId(): String = appId

    fun appConfig(): AppConfig = appConfigOrDefault

    /** The launch config's app data (see [appConfigOrDefault]). */
    val appDataConfig: AppDataConfig
        get() = appConfigOrDefault.appDataConfig

    /**
     * Any stored version counts as consent. The version number itself is not compared with
     * anything here.
     */
    fun hasPrivacyPolicyConsented(): Boolean {
        return privacyPolicyAndUserAgreementConsentedVersion != null
    }

    /**
     * The raw stored string is returned as is. Each caller parses it, and those that can't parse
     * fall back to null or an empty list.
     */
    fun readString(key: String): String? {
        return store[key]
    }

    /**
     * The time is stored as a total number of minutes (hours * 60 + minutes).
     */
    fun setStoreOfflineTime(value: Pair<Int, Int>?) {
        // Passing null removes the key, which later reads as null. For example, (22, 30) is stored
        // as "1350".
        if (value == null) {
            store.remove("store_offline_time")
        } else {
            val offsetMinutes = value.first * 60 + value.second
            putSettingIfChanged("store_offline_time", "$offsetMinutes")
        }
    }

    fun setMarketTabItems(game: String, tabItems: List<MarketTabItem>) {
        // Tabs are stored per game under domainKey("tab_list", game). putSetting writes even when
        // the text is unchanged.
        putSetting(domainKey("tab_list", game), FormEncoder.toJson(MarketTabListContainer(tabItems), MarketTabListContainer::class.java))
    }

    fun setPublishTopicSite(site: String?, uid: String, version: String) {
        // The key is joined from a fixed text, the uid and the version, so each pair gets its own
        // site. A null site is passed through to the store.
        putSetting(join(arrayOf("publish topic message edit site", uid, version)), site)
    }

    /**
     * The list is stored per user id inside a shared map.
     */
    fun setWalletNotifyTexts(texts: List<String>) {
        // The list is saved by reading, changing and rewriting the whole map, so other users'
        // entries are kept. With no logged-in user, the empty-string key is used. Each map value
        // is itself a ListContainer JSON string.
        val key = join(arrayOf("wallet_notification_enable_list"))
        val userId = currentUser?.id ?: ""
        val container = readString(key)?.let {
            FormEncoder.fromJson(it, StringMapContainer::class.java)
        } ?: StringMapContainer(mutableMapOf())
        container.map[userId] = FormEncoder.toJson(ListContainer(texts), ListContainer::class.java)
        putSetting(key, FormEncoder.toJson(container))
    }

    /**
     * The check runs against the in-memory list, which is loaded from the store on first use.
     */
    fun hasUserCenterBadge(id: String): Boolean {
        return userCenterBadges.contains(id)
    }

    /**
     * A duplicate id is ignored. A new id is appended and the full list is written back as JSON.
     */
    fun addUserCenterBadge(id: String) {
        if (!userCenterBadges.contains(id)) {
            userCenterBadges.add(id)
            putSettingIfChanged("user_center_badges_shown", FormEncoder.toJson(ListContainer(userCenterBadges)))
        }
    }

    val currentUser: User?
        get() = AccountConfigStore.getCurrentUser()

    val currentSessionId: String?
        get() = AccountConfigStore.getCurrentSessionId()

    /**
     * Per-game switches kept in this store, as the launch config's "inventory" block last sent them:
     * whether the new listing page, and the new change-price page, replace the selling screen. A
     * game with no value counts as off.
     */
    object Keys {
        // Each helper is built with PersistentConfig passed as its store argument, under the name
        // "new_listing_page" or "new_change_price_page", with Boolean values defaulting to false.
        private val newListingPage = setting.GameSettingsHelper(
            "new_listing_page", Boolean::class.javaObjectType, false, false, null, ".", PersistentConfig)
        private val newChangePricePage = setting.GameSettingsHelper(
            "new_change_price_page", Boolean::class.javaObjectType, false, false, null, ".", PersistentConfig)

        fun newListingPage(): setting.GameSettingsHelper<Boolean> = newListingPage

        fun newChangePricePage(): setting.GameSettingsHelper<Boolean> = newChangePricePage
    }

    /** Settings of the screens that the server may change; the defaults until it sends any. */
    val remoteConfig: com.netease.buff.core.model.config.RemoteConfig = com.netease.buff.core.model.config.RemoteConfig()

    /** The same as [currentUser], under the name most callers use. */
    val user: User?
        get() = currentUser

    val currentUserId: String?
        get() = currentUser?.id

    /** The current session, null when nobody is logged in. */
    val sessionKey: String?
        get() = currentSessionId

    /**
     * This reverses setStoreOfflineTime: "1350" gives 1350 / 60 = 22 and 1350 % 60 = 30, so the
     * result is (22, 30). A missing or non-integer value gives null.
     */
    val getStoreOfflineTime: Pair<Int, Int>?
        get() {
            val value = (readString("store_offline_time") ?: "").toIntOrNull()
            return if (value != null) value / 60 to value % 60 else null
        }

    val storeOfflineTimeOrNull: Pair<Int, Int>?
        get() = getStoreOfflineTime

    /**
     * A missing key or unparsable JSON gives a new empty ArrayList.
     */
    fun getMarketTabItems(game: String): List<MarketTabItem> {
        return readString(domainKey("tab_list", game))?.let {
            FormEncoder.fromJson<MarketTabListContainer>(it)
        }?.tabItems ?: ArrayList()
    }

    fun getPublishTopicSite(uid: String, version: String): String? {
        val key = join(arrayOf("publish topic message edit site", uid, version))
        return readString(key)
    }

    /**
     * The current user's entry is decoded in two steps: first the outer map, then the inner list.
     * If any step is missing or fails, the result is an empty list. With no logged-in user, the
     * empty-string entry is read.
     */
    val walletNotifyTexts: List<String>
        get() {
            val key = join(arrayOf("wallet_notification_enable_list"))
            val map: MutableMap<String, String> = readString(key)?.let {
                FormEncoder.fromJson(it, StringMapContainer::class.java)
            }?.map ?: return ArrayList()

            val userId = currentUser?.id ?: ""
            val json = map[userId] ?: return ArrayList()
            return FormEncoder.fromJson(json, ListContainer::class.java)?.items ?: ArrayList()
        }

    /**
     * The write is skipped when the stored value equals the new one, including when both are null.
     */
    private fun putSettingIfChanged(key: String, value: String?) {
        val old = store[key]
        if (old == value) {
            return
        }
        store.put(key, value)
    }

    /**
     * This writes through putNow every time, with no comparison against the stored value.
     */
    private fun putSetting(key: String, value: String?) {
        store.putNow(key, value)
    }

}
