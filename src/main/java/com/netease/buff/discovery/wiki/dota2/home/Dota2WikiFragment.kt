package com.netease.buff.discovery.wiki.dota2.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.endpoints.ApiEndpoints
import com.netease.buff.R
import com.netease.buff.core.BaseFragment
import web.WebFragment

/**
 * The Dota 2 wiki's home: the wiki's item page on the web, shown in a child [WebFragment].
 * Made by class name (public no-argument constructor), see `Dota2WikiNavigator.createWikiFragment`.
 */
class Dota2WikiFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply { id = R.id.fragmentContainer }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            val web = WebFragment.newInstance(ApiEndpoints.dota2ItemPage(), getString(R.string.dota2_wiki__title), showToolbar = false)
            childFragmentManager.beginTransaction().replace(view.id, web).commit()
        }
    }
}
