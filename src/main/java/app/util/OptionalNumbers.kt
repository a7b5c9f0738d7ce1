package app.util

/** The number this text holds, or null when it is null or no number. */
fun String?.optionalFloat(): Float? = this?.toFloatOrNull()

/** The whole number this text holds, or null when it is null or no whole number. */
fun String?.optionalInt(): Int? = this?.toIntOrNull()
