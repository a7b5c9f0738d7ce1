package com.netease.buff.core

/**
 * The app's services as screens reach them: [settings] is the stored settings, which hold the
 * server's launch config ([PersistentConfig.appConfig]).
 */
object CoreServices {

    /** The stored settings, with the launch config the server last sent. */
    fun settings(): PersistentConfig = PersistentConfig
}
