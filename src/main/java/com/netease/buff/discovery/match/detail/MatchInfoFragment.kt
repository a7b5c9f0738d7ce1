/*
 * Displays one match's detail as a list: the view starts in a loading state, fetches the detail
 * for the match id given at creation, then moves to a failure, empty or loaded state before
 * filling the list. The first load waits 600 ms, while retry and pull-to-refresh reload at once.
 * The adapter is built from the first result and updated in place afterwards.
 */
package com.netease.buff.discovery.match.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import app.endpoints.OkResult
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.discovery.match.res.MatchResIdsColor
import com.netease.buff.discovery.match.res.MatchResIdsStyle
import com.netease.buff.discovery.match.network.response.MatchDetailResponse
import com.netease.buff.databinding.FragmentMatchInfoBinding
import kotlinx.coroutines.Job
import requests.MatchDetailRequest
import adapters.MatchInfoAdapter
import decorations.ListSpacingDecoration
import decoration.SpacingItemDecoration
import util.ContextColors
import kotlinx.coroutines.async
import extensions.dp
import extensions.hide
import extensions.show

class MatchInfoFragment : BaseFragment() {

    companion object {
        fun newInstance(matchId: String): MatchInfoFragment {
            return MatchInfoFragment().apply {
                // Stored under the key matchId reads; a fragment created without this argument
                // throws on first access to matchId.
                arguments = bundleOf("match_id" to matchId)
            }
        }
    }

    private lateinit var binding: FragmentMatchInfoBinding
    private lateinit var adapter: MatchInfoAdapter
    private val matchId by lazy { requireArguments().getString("match_id")!! }

    /**
     * The loading view still switches to content, so the list and refresh layout stay usable for a
     * later pull-to-refresh.
     */
    private fun onEmpty() {
        binding.emptyView.setText(getString(MatchResIdsStyle.matchInfoEmpty))
        binding.emptyView.show()
        binding.refreshLayout.isRefreshing = false
        binding.loadingView.showContent()
    }

    private fun onLoaded() {
        binding.emptyView.hide()
        binding.refreshLayout.isRefreshing = false
        binding.loadingView.showContent()
    }

    /**
     * Every outcome stops the refresh spinner; a failure hides the empty view so only the loading
     * view's failure message and retry are shown.
     */
    fun showFailed(message: String) {
        binding.emptyView.hide()
        binding.refreshLayout.isRefreshing = false
        binding.loadingView.setFailed(message)
    }

    fun showData(data: MatchDetailResponse) {
        // A null adapter marks the first result: the layout manager and both decorations are
        // attached only here, so refreshes don't stack decorations, and the lateinit adapter is
        // set before any update call.
        if (binding.recyclerView.adapter == null) {
            adapter = MatchInfoAdapter(data)
            binding.recyclerView.adapter = adapter
            val activity = activity
            binding.recyclerView.layoutManager = LinearLayoutManager(activity)
            binding.recyclerView.addItemDecoration(ListSpacingDecoration.create(activity))
            binding.recyclerView.addItemDecoration(
                SpacingItemDecoration(
                    resources,
                    false,
                    0,
                    0,
                    ContextColors.resolve(this, MatchResIdsColor.dividerColor),
                    0,
                    0,
                    resources.dp(4))
        )
        } else {
            adapter.update(data)
        }
    }

    fun loadData(delay: Long = 0L): Job {
        return launchOnUI {
            // The request runs in a child coroutine and is awaited immediately; delay holds back
            // only the first load.
            val request = async {
                MatchDetailRequest(matchId).executeWithDelay(delay)
            }
            val response = request.await()
            when (response) {
                is MessageResult -> {
                    showFailed(response.message)
                }
                is OkResult -> {
                    val data = response.data
                    if (data.page.detail.hasContent()) {
                        onLoaded()
                    } else {
                        onEmpty()
                    }
                    // Runs for empty results as well, so the adapter is still created or given the
                    // empty data.
                    showData(data)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMatchInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loading state is set before the first request, which passes 600 ms; retry and
        // refresh use the default delay of 0.
        binding.loadingView.showLoading()
        binding.loadingView.setOnRetryListener { loadData() }
        loadData(600L)
        binding.refreshLayout.setColorSchemeResources(MatchResIdsColor.refreshSchemePrimary, MatchResIdsColor.refreshSchemeSecondary)
        binding.refreshLayout.setOnRefreshListener {
            loadData()
        }
    }
}
