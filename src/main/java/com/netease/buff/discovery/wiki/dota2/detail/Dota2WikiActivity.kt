package com.netease.buff.discovery.wiki.dota2.detail

import android.os.Bundle
import app.listing.router.Dota2WikiNavigator
import com.netease.buff.core.BuffActivity

/**
 * The Dota 2 wiki as a page of its own: hosts the wiki's home fragment
 * ([Dota2WikiNavigator.createWikiFragment]). Started by class name from [Dota2WikiNavigator.createWikiIntent].
 */
class Dota2WikiActivity : BuffActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentFragment(savedInstanceState) { Dota2WikiNavigator.createWikiFragment() }
    }
}
