/*
 * Shows one paged result list under a summary header, fetching each page through a view model
 * shared with the host activity. The header view and its holder wrap one binding, so showing or
 * hiding `headerBinding.root` affects what the holder draws: the header is shown after a load and
 * hidden when the list is empty or a load fails with no items on screen. Summary stats reach the
 * header by two routes, from each parsed page and from the view model's stats flow, while an items
 * flow patches rows already on screen. Two event streams, filtered by currency and by payment
 * status, ask the view model to refresh. The observers start in `onViewCreated` and are tied to
 * the view lifecycle, and resume and stop are passed on to the view model.
 */
package brasavia.result

import util.dpToPx
import extensions.hide
import kotlinx.coroutines.coroutineScope
import extensions.setOnClick
import extensions.show
import delegates.bindView as bind
import app.endpoints.OkResult
import app.paging.SelectionPolicy
import app.pay.PayEvents
import app.pay.PayStatus
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.databinding.FastSupplySupplyResultHeaderBinding
import com.netease.buff.fast_supply.network.response.FastSupplyDetailResponse
import com.netease.buff.fast_supply.ui.viewholder.FastSupplyDetailItemViewHolder
import com.netease.buff.fast_supply.ui.viewholder.FastSupplyResultHeaderViewHolder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.buff.tradeCenter.view.TradeCenterActivity
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import brasavia.viewmodel.BrasaViaResultViewModel
import com.netease.buff.R
import brasavia.BrasaViaEvents
import app.endpoints.ApiEndpoints

/**
 * 极速出货-单个结果页面Fragment
 *
 * 功能特点：
 * 1. 支持分页加载数据
 * 2. 显示极速出货汇总信息
 * 3. 显示选择栏
 */
class BrasaViaResultFragment : ListFragment() {

    /** 页面标题资源ID */
    override val titleTextResId = R.string.fast_supply_result_title

    /** 空数据时显示的文本资源ID */
    override val emptyTextResId = R.string.fast_supply_result_empty

    /** 列表结束时显示的文本资源ID */
    override val endedTextResId = R.string.fast_supply_result_ended

    /** 列表样式：使用标准列表样式 */
    override val style = ListStyle.LIST

    /** 支持多页模式 */
    override val multiPage = true

    /** 显示搜索栏 */
    override val hasSearchBar = true

    /** 显示选择栏（支持多选） */
    override val showSelectionBar = true

    /** 显示工具栏 */
    override val hasToolbar = true

    /** 监听货币变化 */
    override val monitorCurrencyChanges = true

    /** 列表项分隔线边距 */
    override val listDividerMargin: Int? by lazy { resources.dpToPx(12) }

    /**
     * 页面顶部头部视图
     *
     * 通过属性委托创建，返回头部绑定的根布局，
     * 宽度填满父容器、高度自适应。
     */
    override val header: View by bind(this) {
        // The header is inflated without a parent, so
        // its XML layout params are dropped and must be set here.
        headerBinding.root.apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
    }

    /**
     * 头部视图绑定
     *
     * 通过属性委托创建极速出货结果页面的头部布局绑定。
     */
    private val headerBinding by bind(this) {
        // Inflated without a parent, so the XML layout params are lost, which is why `header`
        // assigns them to this same root.
        FastSupplySupplyResultHeaderBinding.inflate(LayoutInflater.from(requireActivity()))
    }

    /**
     * 头部视图Holder
     *
     * 通过属性委托创建负责显示极速出货汇总信息的头部Holder。
     */
    private val headerViewHolder by bind(this) {
        // Wraps the same binding whose root is `header`, and `createHeaderViewHolder` hands back
        // this one instance rather than building a new holder.
        FastSupplyResultHeaderViewHolder(headerBinding)
    }

    /**
     * 获取或创建ViewModel实例
     *
     * 使用Android Jetpack的activityViewModels委托创建ViewModel，
     * ViewModel与宿主Activity共享。
     */
    private val viewModel by activityViewModels<BrasaViaResultViewModel>()

    /**
     * 初始化搜索栏
     *
     * 重写父类方法，移除搜索栏容器中的所有视图。
     */
    override fun initSearchBar() {
        super.initSearchBar()
        // Runs after super, so anything the base class put into the container is cleared, leaving
        // it empty even though `hasSearchBar` is true.
        viewSearchBarContainer.removeAllViews()
    }

    /**
     * 创建数据项Holder
     *
     * 当RecyclerView需要创建新的ViewHolder时调用此方法。
     * 这里会创建适用于极速出货详情项的ViewHolder。
     *
     * @param parent 父容器视图
     * @param holderContract Holder选择策略
     * @param viewType 视图类型
     * @return 极速出货详情项Holder
     */
    override fun createDataViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy,
        viewType: Int
    ): FastSupplyDetailItemViewHolder {
        // 创建全宽度商品项视图
        val itemView = GoodsItemFullWidthView(requireContext())
        // `parent`, `holderContract` and `viewType` are ignored, so every data row gets the same
        // full-width view built from the fragment context.
        return FastSupplyDetailItemViewHolder(itemView)
    }

    /**
     * 当数据为空时调用
     *
     * 重写父类方法，在数据为空时隐藏头部视图，
     * 避免显示空的汇总信息。
     */
    override fun onEmpty() {
        super.onEmpty()
        // Hidden after the base empty handling so no stale summary stays above the empty text.
        headerBinding.root.hide()
    }

    /**
     * 当数据加载失败时调用
     *
     * 重写父类方法，如果当前没有数据，
     * 则通知头部Holder并隐藏头部。
     *
     * @param messageResult 错误消息结果
     * @return 父类的处理结果
     */
    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        // The check and the hiding are posted through `launchOnUI`, while the base result below is
        // returned at once without waiting for them.
        launchOnUI {
            // Acts only when nothing is listed, and null counts as empty. A failure on a later
            // page keeps the header and the stats of pages already shown.
            if (adapter.items.isNullOrEmpty()) {
                // 通知头部Holder加载失败
                headerViewHolder.onLoadFailed()
                // 隐藏头部视图
                headerBinding.root.hide()
            }
        }
        return super.onLoadFailure(messageResult)
    }

    /**
     * 当数据加载成功时调用
     *
     * 重写父类方法，在数据加载成功时显示头部视图。
     */
    override fun onLoaded() {
        // Undoes the hiding done by `onEmpty` or `onLoadFailure`, so the header reappears after a
        // later successful load.
        super.onLoaded()
        // 显示头部视图
        headerBinding.root.show()
    }

    /**
     * 页面恢复时调用
     *
     * 重写父类方法，在页面恢复时通知ViewModel。
     */
    override fun onResume() {
        super.onResume()
        // Forwarded after super on every resume; `onStop` below is the matching call.
        viewModel.onResume()
    }

    /**
     * 页面停止时调用
     *
     * 重写父类方法，在页面停止时通知ViewModel。
     */
    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    /**
     * Fragment视图创建完成后调用
     *
     * 重写父类方法，在视图创建完成后进行额外的初始化：
     * 1. 设置列表固定大小
     * 2. 设置工具栏图标
     * 3. 设置数据事件观察者
     *
     * @param view 创建的Fragment视图
     * @param savedInstanceState 保存的实例状态
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Super runs first because `viewList`, the toolbar icons and the observers' lifecycle
        // owner all rely on the base view setup.
        super.onViewCreated(view, savedInstanceState)

        // 设置列表固定大小
        viewList.setHasFixedSize(true)

        // 设置工具栏图标
        setupToolbarIcons()

        // 设置数据事件观察者
        observeDataEvents()
    }

    /**
     * 创建头部Holder
     *
     * 重写父类方法，返回之前创建的头部Holder实例。
     *
     * @param parent 父容器视图
     * @param holderContract Holder选择策略
     * @return 头部Holder实例
     */
    override fun createHeaderViewHolder(
        parent: ViewGroup,
        holderContract: SelectionPolicy
    ): FastSupplyResultHeaderViewHolder {
        // Returns the same instance on every call, so the header row always draws into the one
        // binding held by this fragment.
        return headerViewHolder
    }

    /**
     * 解析响应数据
     *
     * 重写父类方法，在数据解析完成后更新头部视图的汇总信息。
     * 会从响应中提取统计数据并更新头部Holder。
     *
     * @param result 数据响应结果
     * @return 父类的解析结果
     */
    override fun parseResponse(result: OkResult<*>) = run {
        // Requires every page's data to be a `FastSupplyDetailResponse`; any other type throws
        // `ClassCastException` here, before super parses anything.
        val stats = (result.data as FastSupplyDetailResponse).detail().stats()
        // A page that carries no stats leaves the header with whatever values it last showed.
        if (stats != null) {
            launchOnUI {
                // Posted to the UI, so this update may land after `super.parseResponse` below has
                // already returned.
                headerViewHolder.setStats(stats)
            }
        }
        super.parseResponse(result)
    }

    /**
     * 执行网络请求
     *
     * 重写父类方法，实现具体的数据获取逻辑。
     * 通过ViewModel获取分页数据。
     *
     * @param startPage 起始页码
     * @param pageSize 每页数据量
     * @param force 是否强制刷新数据
     * @return 数据响应结果
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) =
        viewModel.fetchPage(startPage, pageSize)

    /**
     * 设置工具栏图标
     *
     * 配置工具栏上的两个图标：
     * 1. 第一个图标：打开网页
     * 2. 第二个图标：跳转到交易中心
     */
    private fun setupToolbarIcons() {
        // 设置第一个工具栏图标：网页图标
        viewToolbarIcon1.setImageResource(R.drawable.fast_supply_toolbar_web)
        viewToolbarIcon1.show()
        // The help page opens in the web screen with a fixed title, using `activity` as the launch
        // context.
        viewToolbarIcon1.setOnClick {
            // 打开网页
            WebActivity.launch(
                activity, title = getString(R.string.fast_supply_web_title),
                url = ApiEndpoints.helpPage()
            )
        }

        // 设置第二个工具栏图标：交易中心图标
        viewToolbarIcon2.setImageResource(R.drawable.fast_supply_toolbar_trade_center)
        viewToolbarIcon2.show()
        // Opens the trade center from the current `activity`.
        viewToolbarIcon2.setOnClick {
            // 跳转到交易中心
            TradeCenterActivity.launch(activity)
        }

        // 设置待处理的交易报价
        binding?.notificationIndicator?.brasaViaMessages = true
    }

    /**
     * 设置数据事件观察者
     *
     * 监听各种数据事件：
     * 1. 汇总统计数据更新
     * 2. 列表数据更新
     * 3. 与当前值匹配的事件
     * 4. 状态为SELLER_SEND的事件
     */
    private fun observeDataEvents() {
        // 监听汇总统计数据更新
        viewModel.statsFlow()
            .onEach {
                coroutineScope {
                    // Each emitted stats value overwrites the header, the same as the stats taken
                    // from a parsed page. Whichever arrives last is what stays shown.
                    headerViewHolder.setStats(it)
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // 监听列表数据更新，仅替换内容有变化的项
        viewModel.itemsFlow()
            .onEach {
                coroutineScope {
                    // The predicate is true when an old item and a new item are unequal by
                    // `equals`. For example, if only one row's data changed, only that pair yields
                    // true.
                    adapter.replaceItems(it, false) { old, new -> old != new }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // 监听与当前值相同的事件并刷新
        BrasaViaEvents.changes()
            .filter { it == viewModel.currentCurrency() }
            .onEach {
                // The filter reads `currentCurrency()` anew for each event, so after a currency
                // switch only events equal to the new value lead to a refresh.
                viewModel.refresh()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // 监听状态为SELLER_SEND的事件并刷新
        PayEvents.events()
            .filter { it.status() == PayStatus.SELLER_SEND }
            .onEach {
                // Events with any status other than `SELLER_SEND` are dropped before this point,
                // so they never cause a refresh.
                viewModel.refresh()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

}
