package app.pay

import com.netease.buff.core.model.config.NoteTextConfig

/**
 * Shows the note text a pay request hands back (see [NoteTextConfig]) where the screen keeps it.
 */
interface NoteTextConfigProvider {
    /** Shows [config]. */
    fun applyNoteText(config: NoteTextConfig)
}
