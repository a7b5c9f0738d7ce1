package com.netease.buff.core

import android.content.Context
import android.content.pm.ApplicationInfo
import appcontext.AppContextHolder
import com.netease.buff.account.model.User
import com.netease.buff.core.model.AppConfig
import com.netease.buff.core.model.AppDataConfig

/**
 * The app-wide state requests and screens read: the current game, the user and the server's
 * launch config. It is kept in [PersistentConfig].
 */
object AppContext {

    /** The current game's name, e.g. "csgo". */
    val currentGame: String
        get() = PersistentConfig.currentGame

    /** The current game's app id, e.g. "730". */
    val appId2: String
        get() = PersistentConfig.appId

    /** The logged-in user, or null. */
    val user: User?
        get() = PersistentConfig.currentUser

    /** Whether this build is debuggable. */
    val isDebug: Boolean
        get() = (get().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    fun get(): Context = AppContextHolder.get()

    /** The server's launch config as screens read it. */
    val configManager: ConfigManager = ConfigManager

    /** Holds the launch config the server last sent (see [setAppConfig]). */
    object ConfigManager {
        /** The launch config's app data: switches and game lists of the whole app. */
        val config: AppDataConfig
            get() = PersistentConfig.appDataConfig
    }

    /** Stores the launch config the server sent (see AppConfigRequest). */
    fun setAppConfig(appConfig: AppConfig?) {
        PersistentConfig.updateAppConfig(appConfig)
    }

    fun setPublishTopicSite(site: String?, uid: String, version: String) {
        PersistentConfig.setPublishTopicSite(site, uid, version)
    }

    fun getPublishTopicSite(uid: String, version: String): String? = PersistentConfig.getPublishTopicSite(uid, version)
}
