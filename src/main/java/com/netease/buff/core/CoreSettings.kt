package com.netease.buff.core

import android.app.Activity
import android.content.Intent
import java.io.Serializable

/**
 * How screens pass their argument: one Serializable extra under [ARG_KEY] ("_arg").
 */
object CoreSettings {

    const val ARG_KEY = "_arg"

    /** The argument of a screen that takes none. */
    object Empty : Serializable {
        private fun readResolve(): Any = Empty
    }

    object EmptyArgs : Serializable {
        private fun readResolve(): Any = EmptyArgs
    }

    val DefaultArgs: Serializable = Empty

    object Args {
        val Default: Serializable = Empty
    }

    /** Which list a screen that can show several is opened on. */
    enum class Option {
        AUCTION_SELL_ORDERS
    }

    /** The argument stored under [key], or null. */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun <T> get(intent: Intent?, key: String = ARG_KEY): T? = intent?.getSerializableExtra(key) as T?

    fun <T> readActivityArgs(intent: Intent?): T? = get(intent, ARG_KEY)

    /** The argument of this intent (under [ARG_KEY]), or null. */
    fun <T> Intent.extractArg(): T? = get(this, ARG_KEY)

    /** The activity's argument; it must be there. */
    fun <T> requireExtra(activity: Activity): T =
        get<T>(activity.intent, ARG_KEY) ?: throw IllegalStateException("${activity.javaClass.name} started without its argument")

    /** The current game's name. */
    fun currentGame(): String = PersistentConfig.currentGame
}
