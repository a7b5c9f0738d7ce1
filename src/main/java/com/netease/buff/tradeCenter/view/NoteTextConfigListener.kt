/*
 * Applies a note-text config to a guide helper, showing the guide first if it is not already
 * shown. bindLifecycle wraps this in a provider that forwards configs only while a given activity
 * is alive.
 */
package com.netease.buff.tradeCenter.view

import androidx.lifecycle.Lifecycle
import app.pay.NoteTextConfigProvider
import app.jaltavik.JaltaVikHelper
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.core.model.config.applyTo

internal class NoteTextConfigListener(private val guide: JaltaVikHelper) : NoteTextConfigProvider {
    override fun applyNoteText(config: NoteTextConfig) {
        if (!guide.isShown) guide.show()
        config.applyTo(guide.noteTarget())
    }

    /** This listener as a provider that drops the note texts arriving after [activity] is destroyed. */
    fun bindLifecycle(activity: BuffActivity): NoteTextConfigProvider = object : NoteTextConfigProvider {
        override fun applyNoteText(config: NoteTextConfig) {
            // INITIALIZED and DESTROYED rank below CREATED, so configs that arrive before creation
            // or after destruction are dropped.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                this@NoteTextConfigListener.applyNoteText(config)
            }
        }
    }
}
