/*
 * Lays out a bottom navigation bar of five tab item views in a fixed order and keeps track of one
 * selected index. selectTab and selectTabIndex notify tabListener and then mark only the child at
 * that index as selected. Clicks bound through setTabClickListener report onTabClicked or
 * onTabReselected instead of onTabSelected. Tab icons and selected colors come from an AppTheme,
 * applied once in init and again whenever setTabIconByTheme is called. onMeasure sizes every child
 * to a quarter of the bar's width, and onLayout spreads the remaining width as gaps between the
 * tabs.
 */
package com.netease.buff.entry

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.netease.buff.theme.AppTheme
import com.netease.buff.theme.ThemeProvider
import app.drawable2.ShadowDrawable
import extensions.childAt
import extensions.getColorCompat
import extensions.getDimensionPixelSize
import util.getString
import extensions.roundToPx
import listener.DoubleClickListener
import observer.ThemeObserver
import com.netease.buff.R
import kotlin.math.max

class BottomNavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    val homeTab = BottomNavigationItemView(context)
    /**
     * Lazy, but init sets its label and adds it, so it is always created during construction.
     */
    private val discoveryView: BottomNavigationItemView by lazy { BottomNavigationItemView(context) }
    val inventoryTab = BottomNavigationItemView(context)
    val messageTab = BottomNavigationItemView(context)
    val notificationTab = BottomNavigationItemView(context)
    private val clipRect = Rect()

    // 显式的指明发现Tab的存在
    val hasDiscoveryTab = true

    fun selectHomeTab() = selectTab(homeTab)

    fun selectInventoryTab() = selectTab(inventoryTab)

    fun selectDiscoveryTab() {
        if (!hasDiscoveryTab) return
        selectTab(discoveryView)
    }

    fun selectMessageTab() = selectTab(messageTab)

    fun selectNotificationTab() = selectTab(notificationTab)

    /**
     * pos is a child index, and an index out of range returns null, as does a child that is not an
     * item view.
     */
    fun getTabTextAt(pos: Int): String? {
        val view = getChildAt(pos) as? BottomNavigationItemView
        return view?.binding?.label?.text?.toString()
    }

    init {
        // Children may draw outside their own bounds, for example while scaled, and drawChild then
        // limits drawing to this bar's bounds.
        clipChildren = false
        this.clipToPadding = true

        homeTab.binding.label.text = getString(R.string.global_tab_home)
        discoveryView.binding.label.text = getString(R.string.global_tab_store)
        inventoryTab.binding.label.text = getString(R.string.global_tab_inventory)
        messageTab.binding.label.text = getString(R.string.global_tab_message)
        notificationTab.binding.label.text = getString(R.string.global_tab_mine)
        setTabIconByTheme(ThemeProvider.current())

        addView(homeTab)
        addView(discoveryView)
        addView(inventoryTab)
        addView(messageTab)
        addView(notificationTab)

        ThemeObserver.register(this)

        val elevation = getDimensionPixelSize(R.dimen.shadow_elevation)
        val color = resources.getColorCompat(R.color.colorShadow)
        background = ShadowDrawable(color, elevation, false)

        // Only the inventory, message and notification tabs get indicator flags set here; the home
        // and discovery indicators are left as they are.
        inventoryTab.binding.indicator.also {
            it.retrieval = true
        }
        messageTab.binding.indicator.also {
            it.delivery = true
            it.rentDelivery = true
            // 店铺待回复状态
            it.sellOrderToConfirm = true
            // 砍价消息
            it.bargains = true
        }
        notificationTab.binding.indicator.also {
            // 购买砍价成功待支付通知
            it.bargainToPayNotify = true
            // 求购待支付通知
            it.buyOrderToPayNotify = true
            it.buyerTradeOffers = true
            it.tenantTradeOffers = true
            it.buyerPendingPayments = true
            it.tenantPendingPayments = true
            it.retrievalTrades = true
            // 租赁待接受
            it.rentOutReturnLessorToAcceptItem = true
            // 租赁待归还
            it.rentInToReturn = true
            it.tradeMessages = true

            // 状态消息
            it.socialCommentMessages = true
            it.socialUpMessages = true
            it.systemMessages = true
            it.systemUpdate = true
            // 反馈回复
            it.feedback = true
            it.wxBindNotify = true

            // 客服咨询
            it.customerSerivce = true
            it.bargainChatSellMessages = true
            it.bargainChatBuyMessages = true

            // 拍卖行竞价结果通知
            // 买家竞价结果通知（买家）
            it.auctionBuyer = true
            // 买家售出通知（买家）
            it.auctionBuyerEnd = true
            // 卖家竞价结果通知（卖家）
            it.auctionSeller = true
            // 求购待接待
            it.buyOrderToConfirm = true
        }
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        // Save and restore around each child keep one child's clip from adding up across the
        // children drawn after it.
        val save = canvas.saveCount
        clipRect.set(0, 0, width, height)
        canvas.clipRect(clipRect)
        val ret = super.drawChild(canvas, child, drawingTime)
        canvas.restoreToCount(save)
        return ret
    }

    /**
     * Starts at 0, the home tab, because tabViews and the child order both begin with it.
     */
    private var selectedIndex = 0

    var tabListener : TabSelectionListener? = null

    private fun setSelected(index: Int) {
        selectedIndex = index
        (0 until childCount).forEach {
            // An index of -1 matches no child, so every tab ends up deselected.
            childAt(it).isSelected = it == index
        }
    }

    fun selectTab(view: View) {
        // indexOf gives -1 for a view that is not a tab, and that -1 is passed to the listener as
        // well as to setSelected.
        val index = tabViews.indexOf(view)
        tabListener?.onTabSelected(index)
        setSelected(index)
    }

    // 下面的方法供外部主动的更新选中状态使用

    fun selectTabIndex(index: Int = selectedIndex) {
        // 向监听方发送选中事件
        if (selectedIndex != index) {
            // The listener is notified only when the index changes, so calling with the default
            // index re-applies the current selection without an event, whereas selectTab notifies
            // even when the same tab is chosen again.
            tabListener?.onTabSelected(index)
        }
        setSelected(index)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindTabClick(view: View, listener: TabSelectionListener) {
        // The index is captured once, when the click is bound, and each click uses the listener
        // passed in here rather than tabListener, so onTabSelected is never called from clicks.
        val index = tabViews.indexOf(view)
        view.setOnClickListener(object : DoubleClickListener() {
            override fun onClick(v: View) {
                listener.onTabClicked(index)
                setSelected(index)
            }

            override fun onDoubleClick() {
                listener.onTabReselected(index)
                setSelected(index)
            }
        })
    }

    /**
     * Half a gap is left at each edge, so five tabs share 5 + 2 × 0.5 = 6 gap weights.
     */
    private val tabSpacing = 0.5f
    /**
     * Property initializers run in declaration order, so this array exists only after the init
     * block has finished and init code must not use it. Its order matches the addView order, which
     * keeps tabViews indexes equal to the child indexes used by setSelected.
     */
    private val tabViews: Array<BottomNavigationItemView> = mutableListOf(homeTab).apply {
        add(discoveryView)
        add(inventoryTab)
        add(messageTab)
        add(notificationTab)
    }.toTypedArray()

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (childCount == 0) return
        // Example: a width of 1000 with children totaling 700 leaves 300, so space is 300 / 6 = 50
        // and the first tab starts at 25. With each tab 140 wide, every tab spans its width plus
        // 50, giving 25 to 215, then 215 to 405, ending at 975, which leaves 25 on the right.
        val childrenWidth = (0 until childCount).map { childAt(it).measuredWidth }.reduce { acc, i -> acc + i }
        // The !! holds because childCount was checked to be above zero.
        val maxChildHeight = (0 until childCount).map { childAt(it).measuredHeight }.maxOrNull()!!
        val totalSpace = (right - left - childrenWidth) * 1F
        val workingWeight = (childCount + 2 * tabSpacing)
        val space = totalSpace / workingWeight
        var previousEnd = 0F + space * tabSpacing
        (0 until childCount).forEach {
            // 每个子 View 占据前一个结束位置到间距加自身宽度的区域
            val end = childAt(it).measuredWidth + (previousEnd + space)
            // Positions stay as floats and are rounded only when laying out, so rounding does not
            // build up across tabs.
            childAt(it).layout(previousEnd.roundToPx, 0, end.roundToPx, maxChildHeight)
            previousEnd = end
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childCount = childCount
        var maxHeight = 0
        // Integer quarter of the width, for example 1080 gives 270, used as the exact width for
        // every child.
        val avgWidth = MeasureSpec.getSize(widthMeasureSpec) / 4

        for (i in 0 until childCount) {
            childAt(i).measure(
                    MeasureSpec.makeMeasureSpec(avgWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val child = childAt(i)
            maxHeight = max(maxHeight, child.measuredHeight)
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), maxHeight + paddingBottom)
    }

    interface TabSelectionListener {
        fun onTabSelected(index: Int)
        fun onTabReselected(index: Int)
        fun onTabClicked(index: Int)
    }

    fun setTabClickListener(listener: TabSelectionListener) {
        // Stored for selectTab and selectTabIndex, and the same listener is also bound to each
        // tab's click.
        tabListener = listener
        bindTabClick(homeTab, listener)
        if (hasDiscoveryTab) {
            bindTabClick(discoveryView, listener)
        }
        bindTabClick(inventoryTab, listener)
        bindTabClick(messageTab, listener)
        bindTabClick(notificationTab, listener)
    }

    fun setTabIconByTheme(theme: AppTheme) {
        // Every tab gets the same unselected tint, and its own icons and selected color come from
        // the theme entry for that tab.
        homeTab.setIcons(theme.homeTab().selectedIcon, theme.homeTab().unselectedIcon, theme.unselectedTint(), theme.homeTab().selectedColor)
        if (hasDiscoveryTab) {
            discoveryView.setIcons(theme.discoveryTab().selectedIcon, theme.discoveryTab().unselectedIcon, theme.unselectedTint(), theme.discoveryTab().selectedColor)
        }
        inventoryTab.setIcons(theme.inventoryTab().selectedIcon, theme.inventoryTab().unselectedIcon, theme.unselectedTint(), theme.inventoryTab().selectedColor)
        messageTab.setIcons(theme.messageTab().selectedIcon, theme.messageTab().unselectedIcon, theme.unselectedTint(), theme.messageTab().selectedColor)
        notificationTab.setIcons(theme.notificationTab().selectedIcon, theme.notificationTab().unselectedIcon, theme.unselectedTint(), theme.notificationTab().selectedColor)
    }

    fun setTabTextByTheme(theme: AppTheme) {
        // Theme7 and Theme8 relabel the home tab, the other six listed themes restore its default
        // label, and any theme not listed leaves the label as it is.
        when (theme) {
            AppTheme.Theme1, AppTheme.Theme2, AppTheme.Theme3, AppTheme.Theme4, AppTheme.Theme5, AppTheme.Theme6 ->
                homeTab.binding.label.text = getString(R.string.global_tab_home)
            AppTheme.Theme7, AppTheme.Theme8 ->
                homeTab.binding.label.text = getString(R.string.global_game_list)
            else -> {

            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consumes every touch that reaches the bar itself, including touches on the gaps between
        // tabs, so they do not reach the views beneath it.
        return true
    }
}
