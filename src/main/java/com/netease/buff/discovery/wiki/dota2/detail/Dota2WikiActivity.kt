package com.netease.buff.discovery.wiki.dota2.detail

import android.os.Bundle
import android.widget.FrameLayout
import app.listing.router.Dota2WikiNavigator
import com.netease.buff.R
import com.netease.buff.core.BuffActivity

/**
 * The Dota 2 wiki as a page of its own: hosts the wiki's home fragment
 * ([Dota2WikiNavigator.createWikiFragment]). Started by class name from [Dota2WikiNavigator.createWikiIntent].
 */
class Dota2WikiActivity : BuffActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.fragmentContainer }
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(container.id, Dota2WikiNavigator.createWikiFragment()).commit()
        }
    }
}
