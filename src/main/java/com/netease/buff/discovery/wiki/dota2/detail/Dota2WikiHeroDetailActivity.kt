package com.netease.buff.discovery.wiki.dota2.detail

import android.net.Uri
import android.os.Bundle
import app.endpoints.ApiEndpoints
import app.listing.router.Dota2WikiNavigator
import com.netease.buff.core.BuffActivity
import web.WebFragment

/**
 * A hero's page of the wiki: the wiki's item page filtered to the hero of the "_arg" extra
 * ([Dota2WikiNavigator.Dota2WikiHeroDetailArgs]). Started by class name from
 * [Dota2WikiNavigator.createHeroDetailIntent].
 */
class Dota2WikiHeroDetailActivity : BuffActivity() {

    private val args by lazy {
        intent.getSerializableExtra("_arg") as? Dota2WikiNavigator.Dota2WikiHeroDetailArgs
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hero = args?.name ?: return finish()
        setContentFragment(savedInstanceState) {
            val url = Uri.parse(ApiEndpoints.dota2ItemPage()).buildUpon().appendQueryParameter("hero", hero).build().toString()
            WebFragment.newInstance(url, hero)
        }
    }
}
