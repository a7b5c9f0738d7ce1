package app.match.mode

/** Which matches a match list shows; [value] goes out as the list request's mode. */
enum class MatchListMode(val value: String) {
    TODAY("today"),
    UPCOMING("upcoming"),
    ENDED("ended")
}
