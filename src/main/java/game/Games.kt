package game

/**
 * Game names (as the app config and the API spell them) and checks on them.
 */
object Games {

    const val CSGO = "csgo"

    /** Whether [game] is CS:GO, e.g. "csgo". */
    fun isCsgo(game: String?): Boolean = game == CSGO
}
