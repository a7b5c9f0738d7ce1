package dc

/** A user's activity level as profiles name it (`active_level`): the one of [level.UserLevel]. */
typealias UserActiveLevel = level.UserLevel
