package prefs

import setting.GameSettingsHelper

/** The value of a per-game switch for [game]; null when the game has none and no default is set. */
fun GameSettingsHelper<Boolean>.getBooleanForGame(game: String): Boolean? = this[game]
