package app.names

/**
 * The key a value of an [app.result.Outcome] is filed under. Two keys are equal when their
 * values are.
 */
data class Key(val value: String)
