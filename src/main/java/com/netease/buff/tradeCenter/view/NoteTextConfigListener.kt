package com.netease.buff.tradeCenter.view

import app.pay.NoteTextConfigProvider
import app.jaltavik.JaltaVikHelper
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.core.model.config.applyTo

internal class NoteTextConfigListener(private val guide: JaltaVikHelper) : NoteTextConfigProvider {
    override fun applyNoteText(config: NoteTextConfig) {
        // Shows the guide only when it is hidden, then fills its note target.
        if (!guide.isShown) guide.show()
        config.applyTo(guide.noteTarget())
    }
}
