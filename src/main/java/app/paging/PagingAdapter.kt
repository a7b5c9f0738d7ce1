/*
 * Loads a paged, flat RecyclerView list: pages come from the subclass's fetchPage, each response
 * is split by splitResult, and items are de-duplicated by getKey before they are shown. Adapter
 * positions are an optional header at 0, then the data rows, then one footer row in multi-page
 * mode. A load starts from onScrolled (next page) or reload (page 1), and each load holds a
 * session token; a coroutine whose token has been replaced drops its result. items, extrasList and
 * keySet stay parallel, with extrasList[i] holding selection state for items[i], and selection
 * changes reach the PagingView through updateFooter.
 */
package app.paging

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.endpoints.OkResult
import base.BaseActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.widget.adapter.paging.Extras
import com.netease.buff.widget.adapter.paging.FooterView
import ids.RandomIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import timing.Timing.Delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.CoroutineLauncher
import extensions.hide
import api.BaseResponse

/** 扁平列表分页 [RecyclerView.Adapter] 抽象基类。
 [fetchPage] 拉取一页数据；[splitResult] 从响应中取出分页信息与条目列表；[createItemHolder] / [onBindItem] 绑定常规项；
 [createHeaderHolder] / [onBindHeader] 绑定列表头；[getKey] 定义条目唯一键以对齐 diff 与选中状态。
 *
 * @param ITEM     数据条目类型。
 * @param RESP     后端返回类型，需继承 [BaseResponse]。
 * @param callerContract 与分页视图 [PagingView] 的回调，接收加载状态与选中数量。 */
abstract class PagingAdapter<ITEM : Any, RESP : BaseResponse>(private val callerContract: PagingView,
                                                              private val layoutManager: RecyclerView.LayoutManager,
                                                              /** 是否启用多页加载。 */
                                                              private val multiPage: Boolean = true,
                                                              private val basePageSize: Int = 60,
                                                              private val hasHeader: Boolean = false,
                                                              /** 为 true 时列表头视作一个条目：列表为空时仍显示尾部，首页出错时错误显示在尾部。 */
                                                              private val headerAsAnItem: Boolean = false) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set true by finishLoad, and by replaceItems when the list becomes empty; reset by clear.
     * While true, onScrolled starts no load, onBindFooter shows the ended state, and saveState
     * stores it as listEnded.
     */
    private var isLoading: Boolean = false
    /**
     * The last PageInfo given to applyPage; updateFooter reports its totalCount, or 0 while this
     * is null.
     */
    var currentPage: PageInfo? = null
        private set
    private var lastSelectedCount: Int? = null
    /**
     * Reused by onScrolled for StaggeredGridLayoutManager, and reallocated whenever the span count
     * changes.
     */
    private var lastPositions: IntArray? = null

    /**
     * items and extrasList are index-aligned: each mutation in this class changes both together,
     * so data position i addresses the same row in both.
     */
    private val items: MutableList<ITEM> = mutableListOf()
    private val extrasList: MutableList<Extras> = mutableListOf()
    // 已加载条目的 key，用于去重。
    private val keySet: MutableSet<String> = linkedSetOf()

    /**
     * Next page number that loadMore requests. It starts at 1, becomes 2 after a successful
     * reload, and loadMoreImpl moves it forward.
     */
    private var pageIndex: Int = 1
    /**
     * Empty when no load is running. loadMore starts only while this is blank, but reload
     * overwrites it, so a running load sees a mismatch and stops.
     */
    private var session: String = ""
    open var scrollDelayMs: Long = 600

    /**
     * When endText is non-blank or footerParams is non-empty, the footer shows getEmptyText
     * instead of getLoadingText; saveState keeps both values.
     */
    var endText: String = ""
    var footerParams: Map<String, String> = emptyMap()

    /** 控制是否显示列表头。 */
    var headerShown: Boolean = hasHeader
        set(value) {
            // Returning early skips a full rebind when the value does not change.
            if (field == value) {
                return
            }
            field = value
            notifyDataSetChanged()
        }

    /**
     * Given to every created header and item holder. It reads and writes selection in extrasList
     * by data position, header excluded, so dataPosition must be below size.
     */
    private val holderContract: SelectionPolicy = object : SelectionPolicy {
        override fun isItemSelectable(dataPosition: Int) = isSelectable(dataPosition)
        override fun isSelectionMode(): Boolean = isEmpty
        override fun isSelected(dataPosition: Int): Boolean = getKeyList()[dataPosition].selected
        override fun setSelected(dataPosition: Int, value: Boolean) {
            getKeyList()[dataPosition].selected = value
            // The count is reported before the redraw, so the caller sees the new total for the
            // changed row.
            updateFooter()
            callerContract.notifyItemChanged(dataPosition)
        }
    }

    /** items 数量（不含 header / footer）。 */
    val size: Int get() = items.size
    /** 是否为空。 */
    val isEmpty: Boolean get() = items.size == 0

    fun getItems(): List<ITEM> {
        return items
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so grids also use their own orientation;
     * staggered and other managers fall back to vertical. The footer is laid out with this value.
     */
    private val orientation = if (layoutManager is androidx.recyclerview.widget.LinearLayoutManager) {
        layoutManager.orientation
    } else {
        androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
    }

    // 每页请求数量，向上取整为列数的倍数
    private val spanCount: Int by lazy {
        // Rounds the page size up to a multiple of the grid's columns: basePageSize 60 with 7
        // columns gives (60+6)/7*7 = 63, and non-grid managers use 1, which keeps 60. onScrolled
        // also uses this value for its trigger distance.
        val glm = (layoutManager as? GridLayoutManager)?.run { spanCount } ?: 1
        (basePageSize + glm - 1) / glm * glm
    }

    /**
     * Created lazily with the caller's context. Retry goes through loadMore, which does nothing
     * while a session is active.
     */
    val footerView: FooterView by lazy {
        FooterView(callerContract.context, orientation = orientation).apply {
            setOnRetry { loadMore() }
            setEndText(getFooterTextValue())
        }
    }

    /**
     * Data rows, plus one footer in multi-page mode once there are items or the header counts as
     * an item, plus one header when shown. Example: 10 items, header shown, multiPage gives 12; an
     * empty list with a header that does not count as an item gives 1.
     */
    override fun getItemCount(): Int = getDataCount() + (if (multiPage && (items.size > 0 || (headerShown && headerAsAnItem))) 1 else 0) + (if (headerShown) 1 else 0)
    open fun getDataCount(): Int = items.size
    open fun getBaseViewType(position: Int): Int = 0
    /**
     * Values 0 and 1 are reserved for the footer and the header, and item types are shifted by 2,
     * so negative base types are rejected.
     */
    fun getViewType(position: Int): Int = getBaseViewType(position).also { require(it >= 0) { "view type should be non-negative" } }

    /**
     * Encodes 1 for the header, 0 for the footer and 2 + base type for data. Example: with the
     * header shown, position 3 is data position 2, so a base type of 0 gives 2.
     */
    override fun getItemViewType(position: Int): Int {
        val hasHeader = headerShown
        val offset = if (hasHeader) 1 else 0
        if (hasHeader && position == 0) {
            return 1
        }
        return if (multiPage) {
            if (position < getDataCount() + offset) {
                2 + getViewType(position - offset)
            } else {
                0
            }
        } else {
            2 + getViewType(position - offset)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Reverses getItemViewType's encoding: viewType - 2 hands the subclass its own base type.
        return when (viewType) {
            0 -> FooterViewHolder(footerView)
            1 -> createHeaderHolder(parent, holderContract)
            else -> createItemHolder(parent, holderContract, viewType - 2)
        }
    }

    /** 尾部视图文本。 */
    private fun getFooterTextValue(): String {
        // Picks getEmptyText when hasFooterText is true, otherwise getLoadingText.
        return if (hasFooterText()) {
            getEmptyText()
        } else {
            getLoadingText()
        }
    }

    /**
     * The checks run in order: footer first, then PagingItemBinder data rows that bind themselves
     * with items[position - offset], then PagingLifecycle headers that reload, then the
     * onBindHeader and onBindItem hooks.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val hasHeader = headerShown
        val offset = if (hasHeader) 1 else 0
        val isHeader = hasHeader && position == 0
        if (holder is FooterViewHolder) {
            onBindFooter(holder, position, footerView)
        } else if (holder is PagingItemBinder<*> && !isHeader) {
            @Suppress("UNCHECKED_CAST") (holder as PagingItemBinder<ITEM>).bind2(position - offset, items[position - offset])
        } else if (holder is PagingLifecycle && isHeader) {
            holder.onReload2()
        } else if (isHeader) {
            onBindHeader(holder, position)
        } else {
            onBindItem(holder, position - offset)
        }
    }

    /**
     * With payloads, footer, header and PagingLifecycle holders fall back to super, which does a
     * full bind. PagingItemBinder rows get bindWithPayloads, and other rows go to
     * onBindItemPayloads.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val hasHeader = headerShown
            val offset = if (hasHeader) 1 else 0
            val isHeader = hasHeader && position == 0
            if (holder is FooterViewHolder || isHeader || holder is PagingLifecycle) {
                super.onBindViewHolder(holder, position, payloads)
            } else if (holder is PagingItemBinder<*>) {
                @Suppress("UNCHECKED_CAST") (holder as PagingItemBinder<ITEM>).bindWithPayloads(position - offset, items[position - offset], payloads)
            } else {
                onBindItemPayloads(holder, position - offset, payloads)
            }
        }
    }

    protected open fun onBindItem(holder: RecyclerView.ViewHolder, dataPosition: Int) {
        onBindItemHolder(holder, dataPosition, items[dataPosition])
    }

    /** 绑定常规条目。未使用 ListViewHolderRenderer 时必须实现。
     * @param holder 要绑定的 ViewHolder。
     * @param dataPosition ViewHolder 的数据源位置，从 0 开始计数。
     * @param item 此 ViewHolder 要渲染的数据。
     */
    open protected fun onBindItemHolder(holder: RecyclerView.ViewHolder, dataPosition: Int, item: ITEM) {
        // Holders that are not PagingItemBinder reach this default, so their subclass must
        // override onBindItemHolder or onBindItem.
        throw NotImplementedError("You must implement this when not using ListViewHolderRenderer")
    }

    /** Payload 版 [onBindItemHolder]。
     * @param holder 要绑定的 ViewHolder。
     * @param dataPosition ViewHolder 的数据源位置，从 0 开始计数。
     * @param item 此 ViewHolder 要渲染的数据。
     * @param payloads 要应用的 payload。
     */
    open protected fun onBindItemWithPayloads(holder: RecyclerView.ViewHolder, dataPosition: Int, item: ITEM, payloads: List<Any>) {}

    /**
     * Looks up the item at dataPosition and forwards it to onBindItemWithPayloads, which does
     * nothing unless overridden.
     */
    protected open fun onBindItemPayloads(holder: RecyclerView.ViewHolder, dataPosition: Int, payloads: List<Any>) = onBindItemWithPayloads(holder, dataPosition, items[dataPosition], payloads)

    protected open fun onBindFooter(holder: FooterViewHolder, position: Int, footerView: FooterView) {
        // The end text is set on every bind because endText and footerParams can change after the
        // footer was created.
        footerView.setEndText(getFooterTextValue())
        if (isLoading) {
            footerView.showEnded()
        }
    }

    protected open fun onBindHeader(holder: RecyclerView.ViewHolder, position: Int) {
        throw NotImplementedError("You must implement this when not using HeaderViewHolderRenderer")
    }

    protected open fun createHeaderHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder {
        TODO("for adapters with header, please override this method")
    }

    /**
     * viewType here is the subclass's base type, already shifted back by 2.
     */
    abstract fun createItemHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder

    /** 条目唯一标识。用于：
     * 1. 在 [addItem]、[appendItems] 与 [replaceItems] 中过滤重复数据；
     * 2. 在 [replaceItems] 中为 diff 对齐 [items] 与 [extrasList]；
     * 3. 在 [notifyUpdated]、[remove] 与 [removeItem] 中定位条目。
     */
    abstract fun getKey(item: ITEM): String

    /** 刷新指定 key 的条目。 */
    fun notifyUpdated(key: String, payload: Any? = null) {
        // Scans linearly and notifies only the first match, one position lower when the header is
        // shown; an unknown key changes nothing.
        items.forEachIndexed { index, item ->
            if (getKey(item) == key) {
                notifyItemChanged(index + (if (headerShown) 1 else 0), payload)
                return
            }
        }
    }

    open fun isSelectable(position: Int): Boolean = true

    protected abstract fun getEmptyText(): String
    protected abstract fun getLoadingText(): String

    /**
     * The returned value travels with the page result and is handed to onFooterBound; the default
     * gives Unit.
     */
    protected open fun transformResult(result: ValidatedResult<out RESP>): Any {
        return Unit
    }

    protected open fun onFooterBound(footerView: FooterView, footerData: Any) {}

    /**
     * Both helpers run in callerContract.scope, so every load started here is bound to that scope.
     */
    protected fun launchJob(block: suspend CoroutineScope.() -> Unit) = CoroutineLauncher.launch(callerContract.scope, block = block)
    protected fun <T> asyncLoad(block: suspend CoroutineScope.() -> T): Deferred<T> = CoroutineLauncher.async(callerContract.scope, block = block)
    protected fun getString(id: Int): String = callerContract.context.getString(id)

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // The footer is skipped. PagingItemBinder is checked first, so a holder implementing both
        // interfaces gets onAttach but not onShow; detach below follows the same order.
        if (holder !is FooterViewHolder) {
            when (holder) {
                is PagingItemBinder<*> -> {
                    holder.onAttach()
                }
                is PagingLifecycle -> {
                    holder.onShow()
                }
            }
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder !is FooterViewHolder) {
            when (holder) {
                is PagingItemBinder<*> -> {
                    holder.onDetach()
                }
                is PagingLifecycle -> {
                    holder.onHide()
                }
            }
        }
        super.onViewDetachedFromWindow(holder)
    }

    /** 滚动时调用：接近列表末尾时加载下一页。 */
    fun onScrolled(retryWhenScroll: Boolean = false) {
        // Only multi-page adapters page on scroll.
        if (!multiPage) throw IllegalStateException("You told me that there's only one page")

        // Linear and grid managers give their last visible position. Staggered grids use the last
        // span's entry, and any other manager returns without loading.
        val lastVisible = when (val lm = layoutManager) {
            is androidx.recyclerview.widget.LinearLayoutManager -> if (orientation == androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL) {
                lm.findLastVisibleItemPosition()
            } else {
                lm.findLastVisibleItemPosition()
            }
            is StaggeredGridLayoutManager -> {
                lastPositions.let {
                    if (it == null || it.size != lm.spanCount) lastPositions = IntArray(lm.spanCount)
                }

                // lastPositions is non-null here because the previous step allocated it whenever
                // it was missing or sized wrong.
                lm.findLastVisibleItemPositions(lastPositions!!)[lm.spanCount - 1]
            }
            else -> return
        }

        // Loads when fewer than a third of a page of rows remain after the last visible one. With
        // a page size of 60 and 100 rows, last visible 82 leaves 18 < 20 and loads, while 80
        // leaves 20 and does not. The footer must not be failed unless retryWhenScroll is set, and
        // no login may be required, no session running and the list not ended.
        if (itemCount > 0 && lastVisible >= 0 && itemCount - lastVisible < spanCount / 3 && (!footerView.failed || retryWhenScroll) && !footerView.loginRequired && session.isEmpty() && !isLoading) {
            loadMore()
        }
    }

    private fun loadMore() {
        if (session.isBlank()) {
            // The new token marks this load; any later reload replaces it.
            val newSession = RandomIds.create(16)
            session = newSession

            launchJob newJob@{
                // A reload may have replaced the token before the job started.
                if (newSession != session) {
                    return@newJob
                }

                loadMoreImpl(pageIndex, newSession)

                // The session is cleared only while this job still owns it, so a reload that
                // started meanwhile keeps its token.
                if (newSession == session) {
                    session = ""
                }
            }
        } else {
            return
        }
    }

    /** 拉取一页数据，发起网络请求。
     * @param startPage 要加载的页号，从 1 开始计数。
     * @param pageSize 每页条目数量。
     * @param force 是否强制刷新。
     * @return 请求结果。
     */
    protected abstract suspend fun fetchPage(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<RESP>

    /** 拆分请求结果。
     * @param result 返回的数据。
     * @return first：分页信息。second：条目列表。
     */
    protected abstract fun splitResult(result: OkResult<RESP>): Pair<PageInfo, List<ITEM>>

    /**
     * Requests pages from startPage onward until one adds a new item, an error arrives, or ten
     * attempts pass. A page whose items all repeat known keys is skipped and the next page is
     * tried.
     */
    private suspend fun loadMoreImpl(startPage: Int, newSession: String) {
        var page = startPage
        if (startPage != 1 && multiPage) {
            // Page 1 and single-page lists do not switch the footer to loading here.
            footerView.showLoading()
        }

        val delay = Delay()

        // Runs fetchPage on Dispatchers.IO and returns null when the session changed or pageIndex
        // moved away from startPage, so the caller stops without applying anything.
        suspend fun fetchPageAndSplitResult(): Pair<Any, ValidatedResult<RESP>>? {
            val result = withContext(Dispatchers.IO) {
                fetchPage(page, spanCount, false)
            }

            if (newSession != session) return null
            val footerData = transformResult(result)

            if (startPage != pageIndex) return null
            return footerData to result
        }

        var footerData: Any
        var result: ValidatedResult<RESP>

        run {
            var count = 1
            do {
                if (newSession != session) {
                    return
                }

                val fpasr = fetchPageAndSplitResult() ?: return
                footerData = fpasr.first
                result = fpasr.second

                when (result) {
                    is MessageResult<*> -> {
                        delay.await()

                        handlePageResult(result as MessageResult<RESP>, page, footerData)
                        pageIndex = page
                        return
                    }
                    is OkResult<*> -> {
                        result = result as OkResult<RESP>

                        val (pageInfo, items) = splitResult(result)
                        // applyPage also returns true on the last page, because finishLoad has
                        // already ended the list.
                        val added = applyPage(pageInfo, items, footerData)
                        page += 1
                        if (added) {
                            pageIndex = page
                            return
                        }
                    }
                }
                // count runs from 1 to 10, so the body executes at most ten times.
                count++
            } while (count < 11)
        }

        // 连续 10 次未取得新条目，结束加载并显示列表尾
        pageIndex = page
        finishLoad(listOf(), Unit)
    }

    private fun handlePageResult(result: MessageResult<out RESP>, startPage: Int, footerData: Any) {
        // First-page errors: when the header counts as an item, the list stays visible and the
        // error goes into the footer; otherwise the caller handles it. Later pages show the error
        // in the footer in multi-page mode and are otherwise ignored.
        if (startPage == 1) {
            if (hasHeader && headerShown && headerAsAnItem) {
                callerContract.showLoading()
                notifyDataSetChanged()
                showFooterError(result)
            } else {
                callerContract.onMessageResult(result)
            }
        } else if (multiPage) {
            showFooterError(result)
        }

        // Runs for every error path so the footer data and selection report stay current.
        onFooterBound(footerView, footerData)
        updateFooter()
    }

    private fun showFooterError(messageResult: MessageResult<out RESP>) {
        // A response code of "Login Required" shows the login footer, which also stops onScrolled
        // through loginRequired; any other error shows its message with retry.
        if (messageResult.responseCode == "Login Required") {
            footerView.showLoginRequired()
        } else {
            footerView.showFailed(messageResult.message)
        }
    }

    /**
     * 处理分页结果。
     * @param page 分页状态
     * @param items 新条目
     * @param footerData 由 [transformResult] 返回的数据
     * @return 已到最后一页或成功追加了新 item 时返回 true，否则返回 false
     */
    protected open fun applyPage(page: PageInfo, items: List<ITEM>, footerData: Any): Boolean {
        // Set first so updateFooter reports the new totalCount. A page with pageNum >= pageCount
        // goes to finishLoad and keeps added true; otherwise appendItems decides, and page 1 also
        // scrolls to the top and notifies the caller.
        currentPage = page

        var added = true
        if (page.pageNum >= page.pageCount) {
            finishLoad(items, footerData)
        } else {
            added = appendItems(items)
            if (page.pageNum == 1) {
                (layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                notifyHeaderChanged()
            }
        }

        onFooterBound(footerView, footerData)
        updateFooter()

        return added
    }

    /** 通知回调方列表内容已加载。 */
    protected fun notifyHeaderChanged() {
        callerContract.showLoading()
    }

    /** 向回调方报告选中数量与总数。 */
    fun updateFooter() {
        // Reports the selected count with currentPage's totalCount, or 0 before any page.
        val selectedCount = countSelectedExtras()
        if (lastSelectedCount == null || selectedCount != lastSelectedCount) {
            callerContract.updateSelection(selectedCount, currentPage?.totalCount ?: 0)
        }
    }

    /** [endText] 非空白或 [footerParams] 非空。 */
    private fun hasFooterText(): Boolean = endText.isBlank().not() || footerParams.isNotEmpty()

    /** 与条目一一对应的附加状态（选中等）列表。 */
    protected fun getKeyList(): List<Extras> = extrasList

    /** 获取选中条目。 */
    fun getSelectedItems(): List<ITEM> = extrasList.mapIndexed { index, data -> index to data }.mapNotNull { (i, data) -> if (data.selected) items[i] else null }

    /** 全选。
     * @param notifyAll 是否全部重绘更新。
     */
    fun selectAll(notifyAll: Boolean = false) {
        // Only selectable rows that are not yet selected change. Without notifyAll each changed
        // row is notified at its index plus the header offset; with it, one full rebind runs.
        // updateFooter runs only if something changed.
        var hasChanged = false

        val array = extrasList
        val offset = if (headerShown) 1 else 0
        for (i in array.indices) {
            if (isSelectable(i) && !array[i].selected) {
                array[i].selected = true
                if (!notifyAll) {
                    notifyItemChanged(i + offset)
                }

                hasChanged = true
            }
        }

        if (notifyAll) {
            notifyDataSetChanged()
        }

        if (hasChanged) {
            updateFooter()
        }
    }

    /** 全不选。 */
    fun deselectAll() {
        // Clears every flag but rebinds and reports only if at least one row was selected.
        val array = extrasList
        var hasChanged = false
        for (extra in array) {
            hasChanged = hasChanged or extra.selected
            extra.selected = false
        }

        if (hasChanged) {
            notifyDataSetChanged()
            updateFooter()
        }
    }

    /** 可选条目数量（[isSelectable] 为 true 的位置数）。 */
    fun countSelected(): Int = items.withIndex().count { (i, _) -> isSelectable(i) }

    /** 已选中条目数量。 */
    fun countSelectedExtras(): Int = extrasList.count { it.selected }

    /** 在列表顶部插入一个条目。 */
    fun addItem(item: ITEM) {
        // Inserts at index 0 with nothing replaced. If the key already exists further down,
        // replaceItems keeps the new top copy, drops the old one and reuses its Extras, so
        // selection survives.
        replaceItems(0, 0, listOf(item))
    }

    /**
     * 通过拼接更多条目来更新列表。
     * @param newItems 要拼接的项目。
     * @return 如果成功有新条目追加，返回 true，否则返回 false。
     */
    private fun appendItems(newItems: List<ITEM>): Boolean {
        // Skips keys already in keySet, including repeats inside newItems, because keySet grows as
        // the loop runs. The insert notice starts at the old count plus the header offset, and the
        // result is true only if the count grew.
        val startIndex = getDataCount()
        newItems.forEach { item ->
            val key = getKey(item)
            if (key !in keySet) {
                extrasList += Extras()
                keySet += key
                this@PagingAdapter.items += item
            }
        }

        val offset = if (headerShown) 1 else 0
        notifyItemRangeInserted(startIndex + offset, getDataCount() - startIndex)

        return getDataCount() != startIndex
    }

    /** 用新数据替换列表中的所有条目。
     * @param newItems 新条目。
     * @param fullRefresh 如果为 true，则无须进行分析比较，进行全部重绘更新。
     * @param isContentChanged 判断两个同 key 条目内容是否变化的回调。
     */
    fun replaceAll(newItems: List<ITEM>, fullRefresh: Boolean = false, isContentChanged: (it: ITEM, newIt: ITEM) -> Boolean = { _, _ -> false }) {
        // Replaces the whole range 0 until size, so the diff compares the full old list with
        // newItems.
        replaceItems(0, items.size, newItems, fullRefresh, isContentChanged)
    }

    /** 把 [newItems] 插入或覆盖至本对象相应位置，并更新数据集。
     * @param position 覆盖起始位置。
     * @param count 覆盖数量。
     * @param newItems 将要插入或覆盖的 items 集。
     * @param fullRefresh 如果为 true，则无须进行分析比较，进行全部重绘更新。
     * @param isContentChanged 判断两个同 key 条目内容是否变化的回调。
     */
    protected fun replaceItems(position: Int, count: Int, newItems: List<ITEM>, fullRefresh: Boolean = false, isContentChanged: (it: ITEM, newIt: ITEM) -> Boolean = { _, _ -> false }) {
        // Builds the merged list: items before position, then newItems, then items from position +
        // count onward. Example: [A,B,C,D] with position 1, count 2 and [X] runs 1+4-2 = 3 steps:
        // A, X, then items[2-1+2] = D, giving [A,X,D]. When keys repeat, the first occurrence
        // wins.
        val startIndex = position
        val moreItemCount = newItems.size
        val keySet = linkedSetOf<String>()
        val extraList = mutableListOf<Extras>()
        val itemList = mutableListOf<ITEM>()

        // Extras of old rows by key, so an incoming item with a known key keeps its selection; new
        // keys get a fresh Extras.
        val extrasMap = mutableMapOf<String, Extras>()
        extrasList.withIndex().forEach { (index, item) ->
            extrasMap[getKey(items[index])] = item
        }

        for (i in 0 until (newItems.size + items.size - count)) {
            val item = when {
                i < startIndex -> items[i]
                i < startIndex + moreItemCount -> newItems[i - startIndex]
                else -> items[i - moreItemCount + count]
            }

            val key = getKey(item)
            if (key !in keySet) {
                keySet += key

                val extra = when {
                    i < startIndex -> extrasList[i]
                    i < startIndex + moreItemCount -> extrasMap[key] ?: Extras()
                    else -> extrasList[i - moreItemCount + count]
                }
                extraList += extra
                itemList += item
            }
        }

        // Copies of the old lists are taken before the fields are overwritten; the diff and the
        // selection comparison below need them.
        val oldItemExtrasLinkedList = ArrayList(this.items)
        val oldExtrasList = ArrayList(this.extrasList)
        val oldSelectableCount = countSelected()

        this.items.clear()
        this.items.addAll(itemList)

        this.extrasList.clear()
        this.extrasList.addAll(extraList)

        this.keySet.clear()
        this.keySet.addAll(keySet)

        // An empty result marks the list ended, so onScrolled loads nothing until clear.
        if (items.isEmpty()) {
            isLoading = true
        }

        if (!fullRefresh) {
            val diff = PagingDiffCallback(oldItemExtrasLinkedList, itemList, oldExtrasList, extraList, headerShown, multiPage, { getKey(it) }, isContentChanged)
            // The second argument asks DiffUtil to detect moves.
            DiffUtil.calculateDiff(diff, true).dispatchUpdatesTo(object : ListUpdateCallback {
                override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position, count, payload)
                override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position, count)
                override fun onInserted(position: Int, count: Int) {
                    // Range inserts are used only in multi-page mode when both the old list and
                    // newItems are non-empty. Otherwise the whole set is rebound, which also
                    // covers the footer row that getItemCount adds or drops when the list leaves
                    // or reaches empty.
                    if (multiPage && oldItemExtrasLinkedList.isNotEmpty() && newItems.isNotEmpty()) {
                        notifyItemRangeInserted(position, count)
                    } else {
                        notifyDataSetChanged()
                    }
                }
                override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition, toPosition)
            })
        } else {
            notifyDataSetChanged()
        }

        // Selection is compared by key sets, so reordering alone does not trigger a report; a
        // change in the selectable count does.
        val oldSelectedSet = oldItemExtrasLinkedList.filterIndexed { i, _ -> oldExtrasList[i].selected }.map { getKey(it) }.toHashSet()
        val selectedSet = items.filterIndexed { i, _ -> extrasList[i].selected }.map { getKey(it) }.toHashSet()
        if (oldSelectedSet != selectedSet || countSelected() != oldSelectableCount) {
            updateFooter()
        }
    }

    /** 删除指定 key 的 item, 内部并自动更新数据集状态。 */
    fun removeItem(key: String) {
        // Removes the row from all three structures and rebinds everything; an unknown key is a
        // no-op. No selection report is sent.
        val index = items.indexOfFirst {
            getKey(it) == key
        }
        if (index == -1) {
            return
        }
        items.removeAt(index)
        extrasList.removeAt(index)
        keySet.remove(key)
        notifyDataSetChanged()
    }

    /** 删除指定 key 的 item，并以 diff 更新数据集。
     * @param key 要删除条目的 key 值。未找到时不做任何处理。
     * @param isContentChanged 判断两个同 key 条目内容是否变化的回调。
     */
    fun remove(key: String, isContentChanged: (it: ITEM, newIt: ITEM) -> Boolean = { _, _ -> false }) {
        val index = items.indexOfFirst {
            getKey(it) == key
        }
        if (index == -1) {
            return
        }
        // Going through replaceItems gives diff animations and a selection report, unlike
        // removeItem.
        replaceItems(index, 1, listOf(), isContentChanged = isContentChanged)
    }

    /** 返回当前列表状态快照（条目、选中状态、分页信息等），供 [restoreState] 恢复。 */
    fun saveState() = TransferState(items, extrasList, keySet.toList(), pageIndex, isLoading, currentPage, endText, footerParams)

    /** 用 [saveState] 返回的快照重新填充本实例，并按其分页状态调整尾部视图。 */
    fun restoreState(savedState: TransferState<ITEM>): Boolean {
        // clear(false) resets the footer, flags and page index without notifying; the snapshot
        // then overwrites them. The saved listEnded value becomes isLoading, and the method
        // returns true every time.
        clear(false)

        items.clear()
        items.addAll(savedState.items)
        extrasList.clear()
        extrasList.addAll(savedState.extras)
        keySet.clear()
        keySet.addAll(savedState.existingItems)
        pageIndex = savedState.page
        isLoading = savedState.listEnded
        currentPage = savedState.pageInfo
        endText = savedState.searchText
        footerParams = savedState.searchFilters

        if (isLoading) {
            footerView.showEnded()
        }

        notifyDataSetChanged()
        updateFooter()

        return true
    }

    /** 重新加载第 1 页，成功后替换列表内容。 */
    fun reload(force: Boolean = false) {
        // Overwrites the session every time, so a running loadMore or an earlier reload discards
        // its result at its next token check.
        val newSession = RandomIds.create(16)
        session = newSession

        launchJob newJob@{
            if (newSession != session) {
                return@newJob
            }

            reloadImpl(newSession, force)

            if (newSession == session) {
                session = ""
            }
        }
    }

    /**
     * Fetches page 1 with noCache as force. It then checks the session, awaits the delay, and
     * drops the result if the activity is gone. On success it clears the list before applying page
     * 1 and sets pageIndex to 2, so the next scroll asks for page 2.
     */
    private suspend fun reloadImpl(newSession: String, noCache: Boolean) {
        val delay = Delay(scrollDelayMs)
        val result = asyncLoad { fetchPage(1, spanCount, noCache) }.await()
        if (newSession != session) {
            return
        }
        delay.await()
        // Results are discarded once the host activity is finishing or the context is not a
        // BaseActivity.
        if (isActivityGone) {
            return
        }
        // Computed only after every discard check has passed.
        val footerData = transformResult(result)
        when (result) {
            is MessageResult<*> -> {
                handlePageResult(result as MessageResult<RESP>, 1, footerData)
            }
            is OkResult<*> -> {
                val (pageInfo, items) = splitResult(result as OkResult<RESP>)
                clear()
                applyPage(pageInfo, items, footerData)
                pageIndex = 2
            }
        }
    }

    /**
     * Marks the list ended. If nothing is loaded and no items arrived, it hides loading, rebinds
     * and reports, and never shows the ended footer.
     */
    private fun finishLoad(items: List<ITEM>, footerData: Any) {
        isLoading = true

        if (this.items.isEmpty()) {
            if (items.isEmpty()) {
                callerContract.hideLoading()
                notifyDataSetChanged()
                updateFooter()
                return
            }

            // The first content of an empty list also tells the caller, through
            // notifyHeaderChanged, that the list has loaded.
            appendItems(items)
            notifyHeaderChanged()
        } else {
            appendItems(items)
        }

        if (multiPage) {
            footerView.showEnded()
        }
        onFooterBound(footerView, footerData)
        updateFooter()
    }

    /**
     * Resets items, extras, keys, the ended flag and pageIndex, and sets the footer back to
     * loading with its end view hidden. The session token is left untouched.
     */
    fun clear(notify: Boolean = true) {
        val itemSize = items.size
        items.clear()
        extrasList.clear()
        keySet.clear()
        isLoading = false

        footerView.showLoading()
        footerView.endView.hide()
        pageIndex = 1

        if (notify) {
            notifyDataSetChanged()

            // Only a list that held items resets currentPage (when it was set) and reports the
            // selection again.
            if (itemSize != 0) {
                if (currentPage != null) {
                    // 页面信息设置为初始值
                    currentPage = PageInfo(0, 1, 0)
                }
                updateFooter()
            }
        }
    }

    /** 宿主 Activity 不存在或正在结束。 */
    val isActivityGone: Boolean get() {
        // True when the context is not a BaseActivity or that activity is finishing.
        return (callerContract.context as? BaseActivity)?.let {
            !it.isFinishing
        } != true
    }

    /** 以给定的 index list 明确设置选中状态。
     * @param positionsToSelected 条目 index 与其选中状态。
     */
    fun applySelections(positionsToSelected: List<Pair<Int, Boolean>>) {
        // Positions are data indices into extrasList, so an index at or beyond size throws. Only
        // real changes count, and a single full rebind and report follow.
        var hasChanged = false
        positionsToSelected.forEach { (position, value) ->
            if (extrasList[position].selected != value) {
                extrasList[position].selected = value
                hasChanged = true
            }
        }

        if (hasChanged) {
            notifyDataSetChanged()
            updateFooter()
        }
    }

    companion object
}
