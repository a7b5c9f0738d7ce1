package util

/** This text cut to at most [maxLength] characters, ending in "…" when cut. */
fun String.limitLength(maxLength: Int): String =
    if (length <= maxLength) this else take(maxLength - 1) + "…"
