/*
 * Whenever a game switch is signalled, looks up the current game by its stored id and reloads the
 * view's icon on the UI.
 */
package com.netease.buff.games.view

import app.game.GameConfig
import com.netease.buff.core.PersistentConfig
import extensions.launchOnUI
import extensions.loadImage

class GameIconReceiver(private val view: GameIconView): GameConfig.GameSwitchReceiver() {

    override fun onGameSwitched() {
        view.launchOnUI {
            val game = GameConfig.findGameById(PersistentConfig.currentGame)
            // An unknown id passes a null url.
            view.loadImage(game?.iconUrl, null)
        }
    }
}
