/*
 * Base activity that inflates a toolbar-plus-pager layout, optionally shows a game icon with a
 * switch popup, then builds a pager adapter from the subclass's pages and renders one tab item per
 * page bound to the pager. onCreate must assign the binding first, since every lazy view and the
 * adapter read it. Rendering runs at once or is posted to the tabs view when delayedRendering is
 * true. Rendering registers a game-switch receiver that onDestroy unregisters, and back presses go
 * first to the current page's fragment.
 */
package com.netease.buff.core.activity.tabs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import fragments.BackPressHandler
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.view.SwitchGamePopupView
import com.netease.buff.notification.view.NotificationNewIndicatorView
import com.netease.buff.widget.view.TabItemView
import com.netease.buff.databinding.TabsActivityBinding
import app.game.GameConfig
import util.dpToPx
import extensions.show

/**
 * 带有动态Tab标签页的Activity的基类。
 * * 子类必须自己实现[pages]方法
 * * **必须**在onCreate的过程中手动调用super.onCreate(savedInstanceState)
 * */
@SuppressLint("Registered")
abstract class TabsActivity : BuffActivity() {

    /**
     * Assigned in onCreate; reading any lazy view property before that throws.
     */
    private lateinit var binding: TabsActivityBinding

    /**
     * 子类必须实现本属性提供Tab对应的页面对象数据列表
     * */
    abstract val pages: List<TabPage>

    open val gameSwitcher = false

    open val gameSwitcherType = SwitchGamePopupView.GameSwitcherType.NONE

    /**
     * 延迟加载Fragment，会等待View已经准备好。
     * */
    open val delayedRendering = true

    /**
     * Four dp by default, used as the bottom margin of the overlap view in onCreate.
     */
    open val toolbarOverlapSize by lazy { resources.dpToPx(4) }

    open fun initializeNewIndicator(pos: Int, view: NotificationNewIndicatorView) = Unit

    open fun onInitialized() = Unit

    override fun onGameSwitched() = Unit

    open fun onGameSwitcherNewAreaClicked() = Unit

    val toolbar by lazy { binding.toolbarLayout.toolbar }

    /**
     * Tab视图的容器
     * */
    val tabsView by lazy { binding.toolbarLayout.tabs2 }

    /**
     * ViewPager控件
     * */
    val viewPager by lazy { binding.tabsPager }

    val viewToolbarIcon1 by lazy { binding.toolbarLayout.toolbarIcon1 }

    /**
     * 工具栏上的[NotificationNewIndicatorView]控件。
     * */
    val viewToolbarGameNotificationView by lazy { binding.toolbarLayout.toolbarGameNotificationView }

    val viewToolbarIcon2 by lazy { binding.toolbarLayout.toolbarIcon2 }

    /**
     * Invoked by renderTabs for each position: sets the text first, then lets the subclass set up
     * that tab's indicator.
     */
    private val tabRenderer = { pos: Int, view: TabItemView ->
        renderTabText(pos, view)
        initializeNewIndicator(pos, view.newIndicator)
    }

    open fun renderTabText(pos: Int, view: TabItemView) {
        // The tab at position pos shows the title of the page at the same index in the adapter's
        // list.
        view.textView.text = adapter.pageList[pos].title
    }

    /**
     * 切换游戏后回调[onGameSwitched]。
     * */
    private val gameSwitchReceiver by lazy {
        object : GameConfig.GameSwitchReceiver() {
            override fun onGameSwitched() {
                // Switches arriving while the activity is finishing are dropped.
                if (!finishing) this@TabsActivity.onGameSwitched()
            }
        }
    }

    /**
     * Built on first access from pages, the pager, the fragment manager and the tabs view, so it
     * must not be read before the binding exists.
     */
    val adapter by lazy { TabsPagerAdapter(viewPager, pages, supportFragmentManager, binding.toolbarLayout.tabs2) }

    private fun renderFragments() {
        viewPager.adapter = adapter
        // Keeps every page alive off-screen, e.g. 3 pages give a limit of 2.
        viewPager.offscreenPageLimit = adapter.count - 1
        binding.toolbarLayout.tabs2.renderTabs(adapter.count, tabRenderer) {
            getPVEventTitle(it)
        }
        binding.toolbarLayout.tabs2.bindViewPager(viewPager)
        // Registration happens only here, so the receiver is active once rendering has run.
        GameConfig.registerReceiver(gameSwitchReceiver)
        onInitialized()
    }

    open fun getPVEventTitle(pos: Int): String {
        return adapter.pageList[pos].title.toString()
    }

    override fun onBackPressed() {
        // The fragment shown at the pager's current position is looked up through the adapter and
        // fragment manager.
        val fragment = findCurrentFragment(adapter, supportFragmentManager, viewPager, viewPager.currentItem)
        // Only an explicit true counts as handled; a fragment that is not a BackPressHandler, or
        // no fragment, falls through to the default behaviour.
        val handled = (fragment as? BackPressHandler)?.onBackPressed() == true
        if (!handled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TabsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbar.setIcon(2)
        // The title keeps off the tabs' row while tabs show.
        tabsView.onTabsMade = { toolbar.titleView.isVisible = it == 0 }
        binding.toolbarOverlapView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = toolbarOverlapSize
        }
        if (gameSwitcher) {
            binding.toolbarLayout.gameIcon.setImageResource(GameConfig.currentIconRes)
            binding.toolbarLayout.gameIcon.show()
            SwitchGamePopupView(
                activity = activity,
                gameSwitcherType = gameSwitcherType,
                anchorView = binding.toolbarLayout.gameIcon,
                onNewSelected = { onGameSwitcherNewAreaClicked() }
            )
        }
        if (delayedRendering) {
            // Posting defers rendering until the tabs view's queue runs, after the current
            // onCreate returns.
            binding.toolbarLayout.tabs2.post { renderFragments() }
        } else {
            renderFragments()
        }
    }

    override fun onDestroy() {
        // Unregistered before super so no switch callback reaches a destroyed activity.
        GameConfig.unregisterReceiver(gameSwitchReceiver)
        super.onDestroy()
    }

}
