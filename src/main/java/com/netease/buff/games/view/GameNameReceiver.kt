/*
 * Sets the view's text to the current game's name on each game switch.
 */
package com.netease.buff.games.view

import app.game.GameConfig

class GameNameReceiver(private val view: GameNameView): GameConfig.GameSwitchReceiver() {

    override fun onGameSwitched() {
        view.text = GameConfig.currentGame.name
    }
}
