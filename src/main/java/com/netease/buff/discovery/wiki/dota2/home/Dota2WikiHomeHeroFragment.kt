/*
 * Shows a grid of heroes for one wiki category inside a fragment and lets the host scroll that
 * grid to the top. newInstance stores the wiki data and the category item as encoded strings in
 * the arguments, but the grid is filled only when bind is called after the view exists. The first
 * bind builds the adapter and grid layout, and later binds switch the category or the wiki data in
 * place. The nested adapter keeps its own copy of the hero list for the current url and rebuilds
 * it when the url or the wiki data changes. The scroll-to-top methods act only while the fragment
 * is resumed and visible.
 */
package com.netease.buff.discovery.wiki.dota2.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BaseFragment
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse.Dota2Wiki
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse.Hero
import com.netease.buff.databinding.Dota2WikiHeroItemBinding
import com.netease.buff.databinding.Dota2WikiHomeRecentBinding
import decoration.DrawableItemDecoration
import decoration.GridSpacingDecoration
import display.ScreenUtils
import extensions.contextDimension
import extensions.getDrawableCompat
import util.layoutInflater
import extensions.scrollToTop
import extensions.show
import helpers.ColumnCalculator
import ui.dialog.FormEncoder
import app.ui2.ScrollToTop
import res.DimenResources
import res.DrawableResources
import res.IdResources
import res.StringResources
import viewholders.Dota2WikiHeroViewHolder

class Dota2WikiHomeHeroFragment: BaseFragment(), ScrollToTop {

    companion object {

        /**
         * The data argument may be null and is encoded as it is; both values go under the keys "d"
         * and "i".
         */
        fun newInstance(data: Dota2Wiki?, item: Dota2WikiHomeListAdapter.Item): Dota2WikiHomeHeroFragment {
            val f = Dota2WikiHomeHeroFragment()
            f.arguments = Bundle().apply {
                putString("d", FormEncoder.encode(data))
                putString("i", FormEncoder.encode(item))
            }
            return f
        }
    }

    /**
     * This is assigned in onCreateView, so bind, goTop and isAlreadyAtTop must not run before the
     * view is created.
     */
    private lateinit var binding: Dota2WikiHomeRecentBinding

    /**
     * This holds the last wiki data given to bind and starts as null, so the first bind always
     * calls updateWikiData.
     */
    private var currentWikiData: Dota2Wiki? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = Dota2WikiHomeRecentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.goTopButton.attach(this)
    }

    override fun refreshAtTop() {
        // do nothing
    }

    override fun goTop() {
        if (!isGoTopActionReady()) {
            return
        }
        binding.list.scrollToTop()
    }

    /**
     * isAlreadyAtTop relies on this guard, and goTop and goTopWithRefresh reach it through goTop.
     */
    override fun isGoTopActionReady(): Boolean = isResumed && isVisible

    override fun isAlreadyAtTop(): Boolean {
        if (isGoTopActionReady()) {
            // A vertical offset of 0 means the first row is flush with the top; when the fragment
            // is not ready, this reports false.
            return binding.list.computeVerticalScrollOffset() == 0
        }
        return false
    }

    /**
     * refreshAtTop does nothing, so a refresh request only scrolls.
     */
    override fun goTopWithRefresh() {
        goTop()
    }

    fun bind(item: Dota2WikiHomeListAdapter.Item, wikiData: Dota2Wiki) {
        binding.title.text = getString(StringResources.dota2_home_hero_title, item.name)
        // A missing layout manager marks the first bind, so the adapter, layout and decorations
        // are created once and reused afterwards.
        if (binding.list.layoutManager == null) {
            // The width is the screen width minus the measured width of the activity's
            // IdResources.text view; for example, a 1080px screen and a 200px view leave 880px to
            // split into columns.
            val width = ScreenUtils.getScreenWidth(requireActivity()) - requireActivity().findViewById<RecyclerView>(IdResources.text).measuredWidth
            val column = ColumnCalculator.calculateColumnCount(width, contextDimension(DimenResources.padding), contextDimension(DimenResources.margin), contextDimension(DimenResources.homeRecommendGameSpace))
            binding.list.setHasFixedSize(true)
            binding.list.adapter = Dota2WikiHomeHeroAdapter(wikiData, item.url)
            binding.list.layoutManager = GridLayoutManager(requireActivity(), column, GridLayoutManager.VERTICAL, false)
            val list = binding.list
            val viewTreeObserver = list.viewTreeObserver
            // Item decorations are added once, right before the list is first drawn
            viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The observer captured earlier can die if the list is reattached, and then
                    // the listener is removed from the list's current observer instead, so it runs
                    // only once.
                    if (viewTreeObserver.isAlive) {
                        viewTreeObserver.removeOnPreDrawListener(this)
                    } else {
                        list.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    binding.list.addItemDecoration(GridSpacingDecoration(spacingPx = resources.getDimensionPixelOffset(DimenResources.homeRecommendGameSpace), decorateBorders = false, contentPadding = resources.getDimensionPixelOffset(DimenResources.listEdgePadding)))
                    binding.list.addItemDecoration(DrawableItemDecoration(requireContext(), resources.getDrawableCompat(DrawableResources.key_outline_33), insetsH = resources.getDimensionPixelSize(DimenResources.modal) * 2 / 3))
                    // Returning false cancels this draw pass, so the next frame is drawn with both
                    // decorations in place.
                    return false
                }
            })
        }
        // With a new url, the adapter swaps categories and the grid jumps to the first item; with
        // the same url, the first visible row is aligned to the top edge.
        if (item.url != (binding.list.adapter as Dota2WikiHomeHeroAdapter).getUrl()) {
            (binding.list.adapter as Dota2WikiHomeHeroAdapter).updateItem(item)
            (binding.list.layoutManager as GridLayoutManager).scrollToPositionWithOffset(0, 0)
        } else {
            val firstVisibleItem = (binding.list.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
            // -1 means no item is visible, for example when the list is empty, so there is nothing
            // to realign.
            if (firstVisibleItem != -1) {
                (binding.list.layoutManager as GridLayoutManager).scrollToPositionWithOffset(firstVisibleItem, 0)
            }
        }
        // The wiki data is compared with equals, so an equal instance does not trigger a full
        // reload.
        if (wikiData != currentWikiData) {
            (binding.list.adapter as Dota2WikiHomeHeroAdapter).updateWikiData(wikiData)
            currentWikiData = wikiData
        }
        binding.list.show()
    }

    /**
     * The hero list is copied from wikiData.heroes at the current url, and a url missing from the
     * map leaves the grid empty.
     */
    class Dota2WikiHomeHeroAdapter(dota2Wiki: Dota2Wiki, url: String): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val heroes = mutableListOf<Hero>()
        private var wikiData = dota2Wiki
        private var url = url

        init {
            if (wikiData.heroes.containsKey(url)) {
                heroes.addAll(wikiData.heroes[url]!!)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each holder gets the wikiData that is current when it is created, so later calls to
            // updateWikiData do not reach holders that already exist.
            return Dota2WikiHeroViewHolder(Dota2WikiHeroItemBinding.inflate(parent.layoutInflater(), parent, false), wikiData)
        }

        fun getUrl(): String {
            return url
        }

        /**
         * A null item or an unchanged url is ignored; otherwise the heroes are reloaded for the
         * new url, or left empty if the map lacks it.
         */
        fun updateItem(item: Dota2WikiHomeListAdapter.Item?) {
            if (item == null) {
                return
            }
            if (item.url == url) {
                return
            }
            url = item.url
            heroes.clear()
            if (wikiData.heroes.containsKey(item.url)) {
                heroes.addAll(wikiData.heroes[item.url]!!)
            }
            notifyDataSetChanged()
        }

        /**
         * If the new data has no entry for the current url, the old heroes stay listed even though
         * wikiData has been replaced.
         */
        fun updateWikiData(newData: Dota2Wiki) {
            wikiData = newData
            if (wikiData.heroes.containsKey(url)) {
                heroes.clear()
                heroes.addAll(wikiData.heroes[url]!!)
            }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return heroes.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder only ever creates Dota2WikiHeroViewHolder, so this check passes
            // for every holder.
            if (holder is Dota2WikiHeroViewHolder) {
                holder.bind(heroes[position])
            }
        }
    }
}
