/*
 * Chooses how tag colors are applied; only the game "dota2" gets BACKGROUND.
 */
package com.netease.buff.market.view.goodsList

import java.io.Serializable

enum class TagColorMode : Serializable {
    FOREGROUND, BACKGROUND;

    companion object {
        fun fromGame(game: String) = if (game == "dota2") BACKGROUND else FOREGROUND
    }
}
