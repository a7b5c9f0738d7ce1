/*
 * Shows a grid of Dota 2 heroes whose names contain a search text. newInstance stores the wiki as
 * JSON plus the search text in the arguments bundle, and the lazy fields read them back through
 * parseWiki and parseSearchText on first use. HeroListAdapter flattens every hero group into one
 * list and keeps a filtered copy of it. When the base class calls onLazyInit, setupViews wires up
 * the grid, queues its item decorations for the first draw, and runs applySearch. applySearch
 * shows either the refresh view or the empty view, depending on whether any hero matches.
 */
package com.netease.buff.discovery.wiki.dota2.search

import com.netease.buff.databinding.Dota2WikiHeroItemBinding
import com.netease.buff.databinding.Dota2WikiSearchBinding
import viewholders.Dota2WikiHeroViewHolder
import util.ContextColors
import extensions.getDrawableCompat
import util.ViewUtils
import decoration.DividerDecoration
import ui.dialog.FormEncoder
import util.GridSpanCalculator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import decoration.GridSpacingDecoration
import app.resources.DimenRes
import resources.DrawableIds
import res.DimenResources
import com.netease.buff.core.BaseFragment2
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse
import display.ScreenUtils

class Dota2WikiSearchFragment2: BaseFragment2() {

    companion object {

        /**
         * A null bundle throws here. A missing "data" key sends an empty string to the parser, and
         * a null parse result also ends in an IllegalArgumentException.
         */
        fun parseWiki(argument: Bundle?): Dota2WikiResponse.Dota2Wiki {
            val wiki = if (argument == null) {
                throw IllegalArgumentException("arguments should not be null")
            } else {
                FormEncoder.gson().fromJson(argument.getString("data" ) ?: "", Dota2WikiResponse.Dota2Wiki::class.java, false, false)
            }
            return wiki?:throw IllegalArgumentException("convert data to Dota2Wiki failed")
        }

        /**
         * newInstance accepts a null search text, but reading it here then throws, so the
         * searchText field fails on first access in that case.
         */
        fun parseSearchText(argument: Bundle?): String = if (argument == null) {
            throw IllegalArgumentException("arguments should not be null")
        } else {
            argument.getString("searchText" ) ?: throw java.lang.IllegalArgumentException("searchText should not be null")
        }

        /**
         * The "data" and "searchText" keys must match the ones the two parse functions read.
         */
        fun newInstance(searchText: String?, data:Dota2WikiResponse.Dota2Wiki): Dota2WikiSearchFragment2 {
            val fragment = Dota2WikiSearchFragment2()
            val bundle = Bundle()
            bundle.putString("data", FormEncoder.toJson(data, Dota2WikiResponse.Dota2Wiki::class.java))
            bundle.putString("searchText", searchText)
            fragment.arguments = bundle
            return fragment
        }
    }

    var binding: Dota2WikiSearchBinding? = null

    private val searchText: String by lazy { parseSearchText(arguments) }
    private val wiki: Dota2WikiResponse.Dota2Wiki by lazy { parseWiki(arguments) }
    /**
     * The span is computed from the screen width less one grid spacing on each side. For example,
     * a 1080 px screen with 16 px spacing gives 1048 px, which is split using the minimum and
     * maximum item widths.
     */
    private val gridSpan: Int by lazy {
        val width = ScreenUtils.screenWidth(buffActivity) - ContextColors.dimenPixelSize(this, DimenRes.gridSpacing) * 2
        GridSpanCalculator.calculateSpan(width, ContextColors.dimenPixelSize(this, DimenResources.itemMinWidth), ContextColors.dimenPixelSize(this, DimenResources.itemMaxWidth), ContextColors.dimenPixelSize(this, DimenRes.gridSpacing))
    }
    /**
     * Being lazy, the column count is fixed at first access for the lifetime of this fragment.
     */
    private val layoutManager: GridLayoutManager by lazy { GridLayoutManager(buffActivity, gridSpan, GridLayoutManager.VERTICAL, false) }
    /**
     * First access parses both arguments, so it throws if either is missing.
     */
    val adapter: HeroListAdapter by lazy { HeroListAdapter(wiki, searchText) }

    class HeroListAdapter(private val wiki: Dota2WikiResponse.Dota2Wiki, private val filter: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val allHeroes = mutableListOf<Dota2WikiResponse.Hero>()
        private val filteredHeroes = mutableListOf<Dota2WikiResponse.Hero>()
        /**
         * Each key comes from the same map, so the !! lookup finds its group. Heroes appear in the
         * map's key order. The filter is a case-sensitive substring match, and a null filter keeps
         * every hero.
         */
        init {
            wiki.heroGroups.keys.forEach() {
                allHeroes.addAll(wiki.heroGroups[it]!!)
            }
            if (filter != null) {
                filteredHeroes.addAll(allHeroes.filter { t -> t.name.contains(filter) })
            } else {
                filteredHeroes.addAll(allHeroes)
            }
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return Dota2WikiHeroViewHolder(Dota2WikiHeroItemBinding.inflate(ViewUtils.layoutInflater(parent), parent, false), wiki)
        }

        override fun getItemCount(): Int {
            return filteredHeroes.size
        }

        /**
         * A null filter leaves the list untouched and returns false. Otherwise the list is rebuilt
         * and the result tells whether anything matched. An empty string matches every name.
         */
        fun applyFilter(filter:String?) :Boolean {
            return if (filter != null) {
                filteredHeroes.clear()
                filteredHeroes.addAll(allHeroes.filter { t -> t.name.contains(filter) })
                notifyDataSetChanged()
                filteredHeroes.size != 0
            } else {
                false
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder only ever creates this holder type, so every position is bound.
            if (holder is Dota2WikiHeroViewHolder) {
                holder.bind(filteredHeroes[position])
            }
        }
    }


    /**
     * The binding is kept in a nullable field, and setupViews and applySearch return early while
     * it is null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            binding = Dota2WikiSearchBinding.inflate(inflater, container, false)
            return binding?.root
        }


    override fun onLazyInit() {
        setupViews()
    }

    private fun setupViews() {
        val binding = binding?:return
        ViewUtils.hide(binding.emptyView)
        ViewUtils.hide(binding.refreshView)
        // Pull to refresh is disabled; the refresh view is only shown or hidden as a container.
        binding.refreshView.isEnabled = false
        binding.grid.apply {
            setHasFixedSize(true)
            adapter = this@Dota2WikiSearchFragment2.adapter
            layoutManager = this@Dota2WikiSearchFragment2.layoutManager
        }
        // Item decorations are added once, just before the grid is first drawn
        binding.grid.viewTreeObserver.apply {
            addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                // The listener removes itself on its first call, so the decorations are added only
                // once. If the captured observer is no longer alive, it is removed from the grid's
                // current observer instead. Returning false cancels this draw so the grid is drawn
                // again with the decorations in place.
                override fun onPreDraw(): Boolean {
                    if (isAlive) {
                        this@apply.removeOnPreDrawListener(this)
                    }
                    else binding.grid.viewTreeObserver.removeOnPreDrawListener(this)

                    binding.grid.apply {
                        addItemDecoration(GridSpacingDecoration(
                                this@Dota2WikiSearchFragment2.resources.getDimensionPixelOffset(DimenRes.gridSpacing),
                                decorateBorders = false,
                                bottomOffset = this@Dota2WikiSearchFragment2.resources.getDimensionPixelOffset(DimenRes.gridBottomOffset)
                        ))
                        // The divider is two thirds of dividerWidth in whole pixels, so 3 px gives
                        // 2 px and 1 px gives 0.
                        addItemDecoration(DividerDecoration(this@Dota2WikiSearchFragment2.resources.getDrawableCompat(DrawableIds.listDivider), dividerSize = 2 * this@Dota2WikiSearchFragment2.resources.getDimensionPixelSize(DimenRes.dividerWidth) / 3))
                    }
                    return false
                }
            })
        }

        applySearch(searchText)
    }

    /**
     * Both views are hidden before filtering so that only the one matching the result is shown
     * afterwards. When initialized is set, the same adapter is swapped back in with true, which
     * removes and recycles the existing item views. With no matches, the empty view is shown
     * through showDelayed.
     */
    fun applySearch(searchText: String) {
        val binding = binding?:return
        ViewUtils.hide(binding.emptyView)
        ViewUtils.hide(binding.refreshView)
        if (adapter.applyFilter(searchText)) {
            if (initialized) binding.grid.swapAdapter(adapter, true)
            ViewUtils.show(binding.refreshView)
        } else {
            ViewUtils.showDelayed(binding.emptyView)
        }
    }

}
