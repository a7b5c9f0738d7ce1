package qe

import app.game.GameConfig
import app.like.TagDisplayConfig
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.account.model.User
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.AppConfig

/**
 * Who is using the app and in which game: the logged-in user and session, the server's launch
 * config and the current game. Read from [PersistentConfig].
 */
object AppSession {

    /** The logged-in user, or null. */
    val currentUser: User?
        get() = PersistentConfig.currentUser

    fun currentUser(): User? = currentUser

    /** Whether the user's store is online, so sell orders can be attached to a post. */
    fun canShareSellOrders(): Boolean = PersistentConfig.storeOnline

    val user: User?
        get() = currentUser

    val userId: String?
        get() = currentUser?.id

    /** The current session id, or null when logged out. */
    val session: String?
        get() = PersistentConfig.currentSessionId

    /** The launch config the server last sent (or the built-in one). */
    val appConfig: AppConfig
        get() = PersistentConfig.appConfigOrDefault

    /** The current game's name, e.g. "csgo". */
    val currentGame: String
        get() = PersistentConfig.currentGame

    val game: String
        get() = currentGame

    fun currentGame(): String = currentGame

    /** The current game's app id, e.g. "730". */
    fun currentGameId(): String = PersistentConfig.appId

    /** Switches to the game named [game]; an unknown name changes nothing. */
    fun setGame(game: String) {
        PersistentConfig.appId = GameConfig.findAppIdByGameId(game) ?: return
    }

    /** The key the goods filter config of the current language is kept under. */
    val filterKey: String
        get() = FilterHelper.generateGoodsFiltersUrl(TagDisplayConfig.currentConfig)

    /** The paint seeds the user searched for last, newest first. */
    var paintSeedHistory: List<String>?
        get() = PersistentConfig.csgoPaintSeedSearchHistory
        set(value) {
            PersistentConfig.csgoPaintSeedSearchHistory = value
        }

    /** The Steam confirmation guide: whether the user has seen it, or asked not to again. */
    fun isConfirmationGuideShown(): Boolean = PersistentConfig.steamConfirmationGuideShown

    fun setConfirmationGuideShown(shown: Boolean) {
        PersistentConfig.steamConfirmationGuideShown = shown
    }

    fun isConfirmationGuideIgnored(): Boolean = PersistentConfig.steamConfirmationGuideIgnored

    fun setConfirmationGuideIgnored(ignored: Boolean) {
        PersistentConfig.steamConfirmationGuideIgnored = ignored
    }

    /** Whether the user is still asked to check the trade partner's Steam details. */
    fun isSteamInfoChoiceEnabled(): Boolean = PersistentConfig.firstHintForSteamChoiceInfo

    fun setSteamInfoChoiceEnabled(enabled: Boolean) {
        PersistentConfig.firstHintForSteamChoiceInfo = enabled
    }

    /** The ids of the announcements the user has read. */
    val readAnnouncementIds: List<String>
        get() = PersistentConfig.announcementsShown

    /** The recharge method the user last chose (a recharge method's value), or null. */
    val defaultRechargeMethod: String?
        get() = PersistentConfig.preferredRechargeChannel

    /** The app version whose update prompt the user answered, or null. */
    var dismissedUpdateVersion: Int?
        get() = PersistentConfig.dismissedUpdateVersion
        set(value) {
            PersistentConfig.dismissedUpdateVersion = value
        }

    /**
     * Whether the launch announcements are being shown; a new announcement waits until it is
     * false.
     */
    val appState = kotlinx.coroutines.flow.MutableStateFlow(false)

    /** The logged-in account. */
    val account: Account
        get() = Account

    /** The logged-in account. */
    object Account {
        fun get(): Account = this

        /** Records that the selling panel's note is not to be shown again. */
        fun setDontShowAgain(dontShow: Boolean) {
            PersistentConfig.sellingManualStickerScrapingNoteDismissed = dontShow
        }

        val user: User?
            get() = currentUser

        fun currentUser(): User? = AppSession.currentUser

        /** Records whether the user's store is online. */
        fun setStoreOpen(open: Boolean) {
            PersistentConfig.storeOnline = open
        }

        /** Records the store's daily offline time, or none. */
        fun setAutoOfflineTime(time: Pair<Int, Int>?) = PersistentConfig.setStoreOfflineTime(time)

        private val data = AccountData()

        /** What the app keeps for the account while it runs. */
        fun data(): AccountData = data

        /** Keeps [channel] (a recharge method's value) as the one the recharge screen starts with. */
        fun saveRechargeChannel(channel: String) {
            PersistentConfig.preferredRechargeChannel = channel
        }

        /** Keeps [ids] as the announcements the user has read. */
        fun setReadAnnouncementIds(ids: List<String>) = PersistentConfig.setAnnouncementsShown(ids)

        /** The account's settings, as the store screens read them. */
        fun config(): configs.AccountConfig = configs.AccountConfig

        /** The last change of the account (an [features.AppFeatureFlags.AccountEvent]'s ordinal, e.g. a log-out), or null before one. */
        var lastStatus: Int? = null
            private set

        fun setStatus(code: Int) {
            lastStatus = code
        }
    }

    /** The goods whose selling lists were already fetched ahead for the account. */
    class AccountData {
        private val goodsIds = java.util.Collections.synchronizedSet(mutableSetOf<String>())

        fun goodsIds(): MutableSet<String> = goodsIds
    }
}
