package level

/**
 * A user's activity level, read from a user's `active_level`; [id] is the level's number.
 */
enum class UserLevel(val id: String)
