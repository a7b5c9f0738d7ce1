package app.filter

import android.content.Context

/**
 * Words the label of a typed-in range: a lower bound alone, an upper bound alone, or both; with
 * the filter's name in front when `showChoiceName` is set.
 */
interface DisplayNameContract {
    fun formatMin(context: Context, showChoiceName: Boolean, min: String): String

    fun formatMax(context: Context, showChoiceName: Boolean, max: String): String

    fun formatRange(context: Context, showChoiceName: Boolean, min: String, max: String): String
}
