package app.text

import appcontext.AppContextHolder
import com.netease.buff.R

/** Texts that depend on the state of a list. */
class TextHelper {

    /**
     * The text after the last item of a history list searched with [filters]: the plain ended text
     * while no filter applies, null (the caller's filtered text) otherwise.
     */
    fun endedTextFor(filters: Map<String, String>): String? =
        if (filters.isEmpty()) AppContextHolder.get().getString(R.string.str_history_ended) else null

    companion object {
        val instance: TextHelper by lazy { TextHelper() }
    }
}
