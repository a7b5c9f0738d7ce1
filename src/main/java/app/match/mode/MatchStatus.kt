package app.match.mode

/** The state of a match as the API names it in [value]. */
enum class MatchStatus(val value: String) {
    LIVE("live"),
    UPCOMING("upcoming"),
    ENDED("ended")
}
