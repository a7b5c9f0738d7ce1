package launcher

import android.content.Intent
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable
import qe.AppSession
import ui.dialog.FormEncoder

/**
 * Opens the screen an [Entry] (a deep link, a server-sent jump) names.
 *
 * Screens are started by class name, as the navigators do. A page whose screen is not in
 * [screens] (and is not a web page) is not opened: the launch calls return false.
 */
object EntryLauncher {

    private const val WEB_SCREEN = "com.netease.buff.entry.WebActivity"

    private const val LOGIN_SCREEN = "com.netease.buff.account.login.activity.LoginActivity"

    /**
     * The screens that take no argument, by page. They get the empty argument under
     * [CoreSettings.ARG_KEY].
     */
    private val screens: Map<Entry.Page, String> = mapOf(
        Entry.Page.ABOUT to "com.netease.buff.entry.AboutActivity",
        Entry.Page.ACCOUNT_SETTINGS to "com.netease.buff.settings_account.ui.AccountSettingsActivity",
        Entry.Page.CHANGE_NICKNAME to "com.netease.buff.settings_account.ui.ChangeNicknameActivity",
        Entry.Page.CSGO_COLLECTION_LIST to "com.netease.buff.csgo.collections.ui.CsgoCollectionsActivity",
        Entry.Page.PUSH_SETTINGS to "com.netease.buff.settings_push.ui.PushSettingsActivity",
        Entry.Page.RECHARGE to "com.netease.buff.recharge_withdraw.RechargeActivity",
        Entry.Page.SETTINGS to "com.netease.buff.userCenter.settings.SettingsActivity",
        Entry.Page.STEAM_ACCELERATOR to "com.netease.buff.userCenter.steam.SteamAcceleratorActivity",
        Entry.Page.STEAM_FRIENDS to "com.netease.buff.userCenter.steam.SteamFriendsActivity",
        Entry.Page.STEAM_SETTINGS to "com.netease.buff.settings_steam.ui.SolreLinActivity",
        Entry.Page.STORE_SETTINGS to "com.netease.buff.store.setting.StoreSettingsActivity",
        Entry.Page.STORE_STATS to "com.netease.buff.userCenter.storeStats.StoreStatsActivity",
        Entry.Page.TRADE_CENTER to "com.netease.buff.tradeCenter.view.TradeCenterActivity",
        Entry.Page.WALLET_LOG to "com.netease.buff.wallet_log.ui.WalletLogActivity",
        Entry.Page.PREFERENCES_SETTING to "com.netease.buff.settings_preferences.ui.activity.PreferencesActivity",
        Entry.Page.PREFERENCES_SETTING_AUTO_RETRIEVAL to "com.netease.buff.settings_preferences.ui.activity.PreferencesAutoRetrievalActivity",
        Entry.Page.QI_YU_CUSTOMER_SERVICE to "com.netease.buff.userCenter.qiyu.QiYuLauncherActivity",
        Entry.Page.BARGAINS_REQUESTED to "com.netease.buff.bargain.ui.RequestedBargainsActivity",
    )

    /** The page [entry] names, or null for a type the app does not know. */
    private fun pageOf(entry: Entry): Entry.Page? = Entry.Page.values().firstOrNull { it.value == entry.type }

    /**
     * Opens [entry]. A page that needs login (the entry's own login_required wins over the
     * page's default) opens the login screen instead when nobody is logged in. [beforeLaunch]
     * runs just before the entry's screen is started.
     * False when the entry has no screen to open.
     */
    fun launch(launchable: ActivityLaunchable, entry: Entry, requestCode: Int? = null, beforeLaunch: (() -> Unit)? = null): Boolean =
        open(launchable, entry, requestCode, skipUrlParser = false, fromTrustedSource = true, beforeLaunch = beforeLaunch)

    /**
     * As [launch], for an entry from [fromWebview] a web page (not a trusted source: web pages it
     * opens get no automatic login).
     */
    fun tryLaunch(launchable: ActivityLaunchable, entry: Entry, requestCode: Int?, fromWebview: Boolean, beforeLaunch: () -> Unit): Boolean =
        open(launchable, entry, requestCode, skipUrlParser = false, fromTrustedSource = !fromWebview, beforeLaunch = beforeLaunch)

    /**
     * Opens [entry] as given. Unless [skipUrlParser], a web entry whose URL maps to one of the
     * app's own pages opens that page instead. Web pages opened for an entry not
     * [fromTrustedSource] get no automatic login.
     */
    fun launchDirect(launchable: ActivityLaunchable, entry: Entry, skipUrlParser: Boolean = false, fromTrustedSource: Boolean = true): Boolean =
        open(launchable, entry, null, skipUrlParser, fromTrustedSource, null)

    /** Opens the page to enter a Steam API key by hand, filled with [apiKey]. */
    fun openManualApiKey(launchable: ActivityLaunchable, apiKey: String): Boolean =
        launch(launchable, Entry(type = Entry.Page.API_KEY_SETTINGS.value, params = FormEncoder.toJson(mapOf("api_key" to apiKey))))

    private fun open(
        launchable: ActivityLaunchable,
        entry: Entry,
        requestCode: Int?,
        skipUrlParser: Boolean,
        fromTrustedSource: Boolean,
        beforeLaunch: (() -> Unit)?,
    ): Boolean {
        val page = pageOf(entry)
        val intent = intentFor(launchable, entry, page, requestCode, skipUrlParser, fromTrustedSource, beforeLaunch) ?: return false
        if (intent === HANDLED) return true
        val loginRequired = entry.loginRequired ?: page?.isLoginRequired() ?: false
        if (loginRequired && AppSession.currentUser == null) {
            launchable.startLaunchableActivity(
                Intent().setClassName(launchable.launchableContext, LOGIN_SCREEN).putExtra(CoreSettings.ARG_KEY, CoreSettings.Empty),
                requestCode
            )
            return true
        }
        beforeLaunch?.invoke()
        launchable.startLaunchableActivity(intent, requestCode)
        return true
    }

    /** Marks an entry already opened through the app page its URL maps to. */
    private val HANDLED = Intent()

    private fun intentFor(
        launchable: ActivityLaunchable,
        entry: Entry,
        page: Entry.Page?,
        requestCode: Int?,
        skipUrlParser: Boolean,
        fromTrustedSource: Boolean,
        beforeLaunch: (() -> Unit)?,
    ): Intent? {
        val context = launchable.launchableContext
        if (page == Entry.Page.WEB || page == null) {
            val url = entry.url?.takeIf { it.isNotBlank() } ?: return null
            if (!skipUrlParser) {
                val native = Entry.fromUrl(url)
                if (native != null && native.type != Entry.Page.WEB.value &&
                    open(launchable, native, requestCode, skipUrlParser = true, fromTrustedSource = fromTrustedSource, beforeLaunch = beforeLaunch)
                ) {
                    return HANDLED
                }
            }
            return Intent().setClassName(context, WEB_SCREEN)
                .putExtra("url", url)
                .putExtra("title", entry.title.orEmpty())
                .putExtra("l", fromTrustedSource)
        }
        val screen = screens[page] ?: return null
        return Intent().setClassName(context, screen).putExtra(CoreSettings.ARG_KEY, CoreSettings.Empty)
    }
}
