package app.inputfilter

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets an edit through only when the text it would leave matches [pattern] (for example at most
 * two decimals); a rejected edit keeps the text as it was.
 */
class RangeInputFilter(private val pattern: Regex) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        // null keeps the edit; an empty replacement drops it (for a deletion, the deleted text is
        // put back).
        return if (pattern.matches(result)) null else dest.subSequence(dstart, dend)
    }
}
