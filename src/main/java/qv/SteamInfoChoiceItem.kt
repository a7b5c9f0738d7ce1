package qv

import com.netease.buff.widget.dialog.steamInfoChoice.SteamInfo

/** One row of the Steam profile choice. */
data class SteamInfoChoiceItem(val steamInfo: SteamInfo?)
