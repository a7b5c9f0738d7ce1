package com.netease.buff.discovery.wiki.dota2.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import app.endpoints.OkResult
import com.netease.buff.R
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.Dota2WikiHomeBinding
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse.Dota2Wiki
import com.netease.buff.discovery.wiki.dota2.search.Dota2WikiSearchActivity
import request.Dota2WikiRequest
import res.StringResources

/**
 * The Dota 2 wiki's home: a search bar, a side list (the recent items, then each group of heroes)
 * and the picked entry's page beside it ([Dota2WikiHomeRecentFragment], [Dota2WikiHomeHeroFragment]).
 * The search opens [Dota2WikiSearchActivity] with the home's data (its heroes tab lists them).
 * Made by class name (public no-argument constructor), see `Dota2WikiNavigator.createWikiFragment`.
 */
class Dota2WikiFragment : BaseFragment() {

    private lateinit var binding: Dota2WikiHomeBinding

    /** The home's data once loaded; the search waits for it. */
    private var wiki: Dota2Wiki? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = Dota2WikiHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.searchText.setOnEditorActionListener { v, actionId, _ ->
            val data = wiki
            if (actionId == EditorInfo.IME_ACTION_SEARCH && data != null) {
                Dota2WikiSearchActivity.start(requireContext(), v.text.toString(), data)
                true
            } else {
                false
            }
        }
        launchOnUI {
            when (val result = Dota2WikiRequest().execute()) {
                is OkResult -> bind(result.data.data)
                is MessageResult -> toastShort(result.message)
            }
        }
    }

    private fun bind(data: Dota2Wiki) {
        // The answer may come after the view is gone (a page of the discovery tab's pager).
        if (view == null) return
        wiki = data
        // The recent items come first (an empty url), then one entry for each key of the heroes.
        val items = listOf(Dota2WikiHomeListAdapter.Item(getString(StringResources.recentTitle), "")) +
            data.heroes.keys.map { Dota2WikiHomeListAdapter.Item(it, it) }
        binding.sideList.layoutManager = LinearLayoutManager(requireContext())
        binding.sideList.adapter = Dota2WikiHomeListAdapter(items) { show(it) }
        show(items.first())
    }

    private fun show(item: Dota2WikiHomeListAdapter.Item) {
        val data = wiki ?: return
        if (item.url.isEmpty()) {
            val page = Dota2WikiHomeRecentFragment.newInstance()
            childFragmentManager.beginTransaction().replace(R.id.wikiHomeContent, page).commitNow()
            page.bindData(data)
        } else {
            val page = Dota2WikiHomeHeroFragment.newInstance(data, item)
            childFragmentManager.beginTransaction().replace(R.id.wikiHomeContent, page).commitNow()
            page.bind(item, data)
        }
    }
}
