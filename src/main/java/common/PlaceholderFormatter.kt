package common

/**
 * Fills named placeholders in config patterns: "%(name)s" becomes the value of name, "%%" a
 * single "%". For example "steamMachineAuth%(steamId)s" with steamId 7656 gives
 * "steamMachineAuth7656". A name without a value is left as it is.
 */
object PlaceholderFormatter {

    private val PLACEHOLDER = Regex("%%|%\\(([^)]+)\\)s")

    fun format(template: String, params: Map<String, String>): String =
        PLACEHOLDER.replace(template) { match ->
            val name = match.groups[1]?.value
            if (name == null) "%" else params[name] ?: match.value
        }
}
