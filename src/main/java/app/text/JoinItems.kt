package app.text

/**
 * Joins [items] with this text between them: ".".joinItems(listOf("a", "b")) is "a.b".
 */
fun String.joinItems(items: List<String>): String = items.joinToString(this)
