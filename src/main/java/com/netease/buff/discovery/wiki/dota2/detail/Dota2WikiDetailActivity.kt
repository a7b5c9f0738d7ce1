package com.netease.buff.discovery.wiki.dota2.detail

import android.os.Bundle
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
        setContentFragment(savedInstanceState) { WebFragment.newInstance(url, getString(R.string.dota2_wiki__title)) }
    }
}
