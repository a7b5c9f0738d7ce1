package launcher

import android.content.Intent
import app.jumper.MinVersionPromptFlow
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable
import qe.AppSession
import ui.dialog.AppInfo
import ui.dialog.FormEncoder
import util.CoroutineLauncher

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
    private val screens: Map<Entry.Type, String> = mapOf(
        Entry.Type.ABOUT to "com.netease.buff.entry.AboutActivity",
        Entry.Type.ACCOUNT_SETTINGS to "com.netease.buff.settings_account.ui.AccountSettingsActivity",
        Entry.Type.CHANGE_NICKNAME to "com.netease.buff.settings_account.ui.ChangeNicknameActivity",
        Entry.Type.CSGO_COLLECTION_LIST to "com.netease.buff.csgo.collections.ui.CsgoCollectionsActivity",
        Entry.Type.PUSH_SETTINGS to "com.netease.buff.settings_push.ui.PushSettingsActivity",
        Entry.Type.RECHARGE to "com.netease.buff.recharge_withdraw.RechargeActivity",
        Entry.Type.SETTINGS to "com.netease.buff.userCenter.settings.SettingsActivity",
        Entry.Type.STEAM_ACCELERATOR to "com.netease.buff.userCenter.steam.SteamAcceleratorActivity",
        Entry.Type.STEAM_FRIENDS to "com.netease.buff.userCenter.steam.SteamFriendsActivity",
        Entry.Type.STEAM_SETTINGS to "com.netease.buff.settings_steam.ui.SolreLinActivity",
        Entry.Type.STORE_SETTINGS to "com.netease.buff.store.setting.StoreSettingsActivity",
        Entry.Type.STORE_STATS to "com.netease.buff.userCenter.storeStats.StoreStatsActivity",
        Entry.Type.TRADE_CENTER to "com.netease.buff.tradeCenter.view.TradeCenterActivity",
        Entry.Type.WALLET_LOG to "com.netease.buff.wallet_log.ui.WalletLogActivity",
        Entry.Type.PREFERENCES_SETTING to "com.netease.buff.settings_preferences.ui.activity.PreferencesActivity",
        Entry.Type.PREFERENCES_SETTING_AUTO_RETRIEVAL to "com.netease.buff.settings_preferences.ui.activity.PreferencesAutoRetrievalActivity",
        Entry.Type.QI_YU_CUSTOMER_SERVICE to "com.netease.buff.userCenter.qiyu.QiYuLauncherActivity",
        Entry.Type.BARGAINS_REQUESTED to "com.netease.buff.bargain.ui.RequestedBargainsActivity",
    )

    /** The page [entry] names, or null for a type the app does not know. */
    private fun pageOf(entry: Entry): Entry.Type? = Entry.Type.values().firstOrNull { it.value == entry.type }

    /**
     * Opens [entry]. A page that needs login (the entry's own login_required wins over the
     * page's default) opens the login screen instead when nobody is logged in. [beforeLaunch]
     * runs just before the entry's screen is started.
     * False when the entry has no screen to open.
     */
    fun launch(launchable: ActivityLaunchable, entry: Entry, requestCode: Int? = null, beforeLaunch: (() -> Unit)? = null): Boolean =
        open(launchable, entry, requestCode, skipUrlParser = false, fromTrustedSource = true, beforeLaunch = beforeLaunch)

    /**
     * As [launch]. An entry that came [fromWebview] (a web page) is not from a trusted source:
     * web pages it opens get no automatic login.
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

    /** Whether [entry] names a page of the app, or a web page with a URL. */
    fun canLaunch(entry: Entry): Boolean {
        val page = pageOf(entry)
        return if (page == Entry.Type.WEB || page == null) !entry.url.isNullOrBlank() else screens[page] != null
    }

    /** Opens the page to enter a Steam API key by hand, filled with [apiKey]. */
    fun openManualApiKey(launchable: ActivityLaunchable, apiKey: String): Boolean =
        launch(launchable, Entry(type = Entry.Type.API_KEY_SETTINGS.value, params = FormEncoder.toJson(mapOf("api_key" to apiKey))))

    private fun open(
        launchable: ActivityLaunchable,
        entry: Entry,
        requestCode: Int?,
        skipUrlParser: Boolean,
        fromTrustedSource: Boolean,
        beforeLaunch: (() -> Unit)?,
    ): Boolean {
        // An entry for a newer app shows the version prompt instead of its page.
        val minVersion = entry.minVersion
        if (minVersion != null && AppInfo.versionCode < minVersion.versionCode) {
            CoroutineLauncher.launch { MinVersionPromptFlow(minVersion)(!fromTrustedSource) }
            return true
        }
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
        page: Entry.Type?,
        requestCode: Int?,
        skipUrlParser: Boolean,
        fromTrustedSource: Boolean,
        beforeLaunch: (() -> Unit)?,
    ): Intent? {
        val context = launchable.launchableContext
        if (page == Entry.Type.WEB || page == null) {
            val url = entry.url?.takeIf { it.isNotBlank() } ?: return null
            if (!skipUrlParser) {
                val native = Entry.fromUrl(url)
                if (native != null && native.type != Entry.Type.WEB.value &&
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
