package helpers

import appcontext.AppContextHolder
import app.game.GameConfig
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.view.goodsList.AssetView

/** Sizes of the goods icons of each game. */
object GameIcons {

    /** The game of [appId]; the current game when the app id is unknown. */
    fun gameOf(appId: String?): String = GameConfig.findGameName(appId) ?: PersistentConfig.currentGame

    /**
     * The height in pixels of a goods icon of [game] in the asset grid: the image area of a grid
     * cell, two thirds of its width (icons of every game share the 3:2 frame).
     */
    @Suppress("UNUSED_PARAMETER")
    fun iconHeightOf(game: String): Int = AssetView.getExpectedWidth(AppContextHolder.get()) * 2 / 3
}
