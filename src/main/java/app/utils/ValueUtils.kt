package app.utils

/** The number in the string; null, blank or unparsable text counts as 0. */
fun String?.asDouble(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0

/** The number in the string, or null when it is null or no number. */
fun String?.asDoubleOrNull(): Double? = this?.trim()?.toDoubleOrNull()
