package com.netease.buff.core

import java.util.UUID

/**
 * Names this installation of the app, for work that needs a key while nobody is logged in.
 */
object ClientIdentity {

    /**
     * A random id made on first use and kept in [PersistentConfig.deviceUUID], so it stays the
     * same across launches.
     */
    @Synchronized
    fun getFallbackId(): String {
        return PersistentConfig.deviceUUID ?: UUID.randomUUID().toString().also {
            PersistentConfig.deviceUUID = it
        }
    }
}
