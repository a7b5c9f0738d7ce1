/*
 * Shows an e-sports filter page as a titled vertical list. bindFilter stores the page info,
 * listener and game id, sets the header, then fills the list through refreshGrid. The binding and
 * the list controller are both created lazily. The controller reads filterPageInfo when it is
 * built, so that field must be set before the first refreshGrid.
 */
package com.netease.buff.market.filters.ui.esports

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.search.filter.FilterChoiceListener
import com.netease.buff.market.search.filter.ESportsFilterPageInfo
import com.netease.buff.databinding.WFilterEsportBinding
import extensions.activity
import extensions.invisible
import util.layoutInflater
import extensions.show

class ESportsFilterView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {
    /**
     * Inflated on first access and attached to this view as its parent.
     */
    private val bindingDelegate = lazy {
        WFilterEsportBinding.inflate(layoutInflater, this)
    }

    private val binding by bindingDelegate

    /**
     * Built on the first refreshGrid using the filterPageInfo set at that moment; later pages
     * reach it only through updatePageInfo.
     */
    private val selectorAdapterDelegate = lazy {
        ESportsItemPickerController(context.activity, filterPageInfo, FilterSelectionListener(this))
    }

    private val selectorAdapter by selectorAdapterDelegate

    lateinit var filterPageInfo: ESportsFilterPageInfo

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    var contract: FilterChoiceListener? = null
    var gameId: String = ""

    fun bindFilter(gameId: String, contract: FilterChoiceListener, filterPageInfo: ESportsFilterPageInfo) {
        this.filterPageInfo = filterPageInfo
        // A blank category name hides the title rather than showing empty text.
        if (filterPageInfo.wrapper.category.name.isBlank()) {
            binding.searchChoicesTitle.invisible()
        } else {
            binding.searchChoicesTitle.show()
            binding.searchChoicesTitle.text = filterPageInfo.wrapper.category.name
        }
        binding.searchChoicesClear.invisible()
        this.contract = contract
        this.gameId = gameId
        // Must run after filterPageInfo is assigned above, because the first call builds the
        // controller from that field.
        refreshGrid(filterPageInfo)
    }

    // 首次调用时设置适配器，之后只更新数据
    fun refreshGrid(pageInfo: ESportsFilterPageInfo) {
        binding.searchChoiceGrids.let {
            if (it.adapter == null) {
                it.adapter = selectorAdapter
                it.layoutManager = LinearLayoutManager(context)  // 设置用什么布局来排列它的各个孩子
                it.setPadding(0, 0, 0, 0)
            } else {
                selectorAdapter.updatePageInfo(pageInfo)

            }
        }
    }
}
