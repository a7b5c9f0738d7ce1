/*
 * Hosts the goods detail screen. On create, it takes a one-time handoff from GoodsDetailRouter and
 * mounts a GoodsDetailFragment tagged "swipe": a paged transfer state when the swipe flag is set,
 * otherwise a plain item list. Before mounting, it checks that at least one item's ownerName is a
 * game id GameConfig knows; if none is, it opens the listing screen and finishes. Back presses and
 * results for request codes 1 and 3 go to that fragment, and a successful request 2 closes the
 * activity.
 */
package com.netease.buff.goodsDetail.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import app.game.GameConfig
import goodsdetail.LayoutIds
import resources.StringIds
import res.ViewIds
import router.ListingRouter
import app.paging.TransferState
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem

class GoodsDetailActivity: BuffActivity() {

    /**
     * Each value reads the same router args from the intent on first use, and a null result throws
     * there.
     */
    private val gameIdLazy = lazy { CoreSettings.get<GoodsDetailRouter.Args>(intent, "_arg")!!.gameId }
    private val swipeLazy = lazy { CoreSettings.get<GoodsDetailRouter.Args>(intent, "_arg")!!.isSwipe }
    private val detailArgsLazy = lazy { CoreSettings.get<GoodsDetailRouter.Args>(intent, "_arg")!!.sortType }
    private val pageTitleLazy = lazy { CoreSettings.get<GoodsDetailRouter.Args>(intent, "_arg")!!.pageTitle }

    private val gameId by gameIdLazy
    private val isSwipe by swipeLazy
    private val detailArgs by detailArgsLazy
    private val pageTitle by pageTitleLazy

    override val pvTitleRes: Int = StringIds.goodsDetailPvTitle

    companion object {}

    /**
     * Set in onCreate from the router's one-time handoff; which of these two is set depends on
     * isSwipe.
     */
    private var pendingGoods: TransferState<GoodsDetailItem>? = null
    private var goodsList: List<GoodsDetailItem>? = null

    private var swipeFragment: GoodsDetailFragment? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            // Results for these codes belong to the fragment, so they are forwarded to it when it
            // is present.
            1, 3 -> {
                (supportFragmentManager.findFragmentByTag("swipe") as? GoodsDetailFragment)?.onActivityResult(requestCode, resultCode, data)
            }
            2 -> {
                if (resultCode == Activity.RESULT_OK) {
                    activity.finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Without the fragment, the default back handling runs; with it, the default runs only
        // when the fragment's onBackPressed returns false.
        if (supportFragmentManager.findFragmentByTag("swipe") !is GoodsDetailFragment) super.onBackPressed()
        (supportFragmentManager.findFragmentByTag("swipe") as? GoodsDetailFragment)?.let {
           it.onBackPressed().apply {
               if (this.not()) super.onBackPressed()
           }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window is made edge-to-edge before super.onCreate and the layout are applied, and
        // the navigation bar is made transparent only from API 26 on.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.navigationBarColor = Color.TRANSPARENT
        }
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityGoodsDetail)
        if (isSwipe) {
            // The router hands the page over only once
            pendingGoods = GoodsDetailRouter.pendingPage.also {
                GoodsDetailRouter.pendingPage = null
            }
            // This runs before the null check, so a missing page maps to an empty list, fails the
            // check and sends the user to the listing screen.
            val gamesSupported = (pendingGoods?.items?.map { it.ownerName } ?: emptyList()).checkGamesSupported()
            if (!gamesSupported) {
                return
            }
            if (pendingGoods == null || detailArgs == null) {
                activity.finish()
                return
            }
            supportFragmentManager.beginTransaction().apply {
                swipeFragment = GoodsDetailFragment.createPaged(gameId, pendingGoods!!, detailArgs!!, pageTitle)
                replace(ViewIds.fragmentContainer, swipeFragment as Fragment, "swipe")
            }.commit()
        } else {
            // The router hands the list over only once
            goodsList = GoodsDetailRouter.pendingGoods.also {
                GoodsDetailRouter.pendingGoods = null
            }
            if (goodsList == null) {
                activity.finish()
                return
            }
            val gamesSupported = (goodsList?.map { it.ownerName } ?: emptyList()).checkGamesSupported()
            if (!gamesSupported) {
                return
            }
            supportFragmentManager.beginTransaction().apply {
                swipeFragment = GoodsDetailFragment.createWithItems(gameId, goodsList!!)
                replace(ViewIds.fragmentContainer, swipeFragment as Fragment, "swipe")
            }.commit()
        }
    }

    /**
     * For example, owners [a, b, a] dedupe to {a, b}; if either is a known game id the screen
     * stays, otherwise the listing screen opens and this activity finishes, so callers must return
     * when this is false.
     */
    private fun List<String>.checkGamesSupported(): Boolean {
        if (this.toSet().any { gameId -> GameConfig.hasGameId(gameId) }) {
            return true
        }
        startActivity(ListingRouter.open(this@GoodsDetailActivity, newTask = false))
        finish()
        return false
    }
}
