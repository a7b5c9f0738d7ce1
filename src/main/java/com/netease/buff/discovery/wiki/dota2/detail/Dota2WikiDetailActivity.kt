package com.netease.buff.discovery.wiki.dota2.detail

import android.os.Bundle
import android.widget.FrameLayout
import app.listing.router.Dota2WikiNavigator
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import web.WebFragment

/**
 * A wiki item's page: the web page at the url of the "_arg" extra ([Dota2WikiNavigator.Dota2WikiDetailArgs]).
 * Started by class name from [Dota2WikiNavigator.createDetailIntent].
 */
class Dota2WikiDetailActivity : BuffActivity() {

    private val args by lazy {
        intent.getSerializableExtra("_arg") as? Dota2WikiNavigator.Dota2WikiDetailArgs
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = args?.url ?: return finish()
        val container = FrameLayout(this).apply { id = R.id.fragmentContainer }
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(container.id, WebFragment.newInstance(url, getString(R.string.dota2_wiki__title)))
                .commit()
        }
    }
}
