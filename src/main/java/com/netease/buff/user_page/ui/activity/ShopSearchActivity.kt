/*
 * Runs a search within one seller's listings for one game. launch turns the seller profile into
 * JSON and sends it as an extra along with the game and the order type, and the lazy properties
 * read them back on first use. game, seller and the order type must be present, or their reads
 * fail. createFragments builds a single UserListingFragment in SEARCH mode from these values, and
 * onPagerReady takes the pager's first item and calls performSearch on it with the current text.
 */
package com.netease.buff.user_page.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.netease.buff.R
import android.view.View
import com.netease.buff.market.model.UserProfile
import com.netease.ps.sparrow.activity.ActivityLaunchable
import market.sellorder.ui.UserListingFragment
import order.OrderType as OrderTypeV2
import search.SearchBaseActivity
import ui.dialog.FormEncoder
import util.findActivity

class ShopSearchActivity : SearchBaseActivity() {

    companion object {
        fun launch(launchable: ActivityLaunchable, userProfile: UserProfile, game: String, requestCode: Int? = null, orderTypeForSellAndRent: OrderTypeV2) {
            val intent = Intent(launchable.launchableContext, ShopSearchActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is added only when requestCode is null; with a request code
            // the intent keeps its default flags.
            if (requestCode == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("seller", FormEncoder.toJson(userProfile))
            intent.putExtra("game", game)
            intent.putExtra("order_type_for_sell_and_rent", orderTypeForSellAndRent)

            launchable.startLaunchableActivity(intent, requestCode)
            // overridePendingTransition(0, 0) turns off the opening animation, but only when the
            // context resolves to an Activity.
            launchable.launchableContext.findActivity()?.overridePendingTransition(0, 0)
        }
    }

    private val searchTitleRes = R.string.search
    /**
     * Falls back to an empty string when there is no "text" extra; launch never puts one.
     */
    private val initialSearchText: String = intent?.getStringExtra("text") ?: ""
    val game by lazy { intent.getStringExtra("game")!! }
    val seller: UserProfile by lazy {
        val json = intent?.getStringExtra("seller")
        FormEncoder.parser().fromJson(json!!, UserProfile::class.java, false, false)!!
    }

    private val orderTypeForSellAndRent by lazy { intent!!.getSerializableExtra("order_type_for_sell_and_rent") as OrderTypeV2 }

    override fun getSearchSource(): String = game

    override fun getInitialSearchText(): String = initialSearchText

    override fun createFragments(searchText: String): List<Fragment> {
        return listOf(
            UserListingFragment.newInstance(UserListingFragment.Mode.SEARCH, seller, game, searchText, orderTypeForSellAndRent)
        )
    }

    override fun onPagerReady(pagerAdapter: FragmentPagerAdapter, searchText: String) {
        // The cast works only because createFragments returns exactly one UserListingFragment, at
        // index 0.
        val fragment = pagerAdapter.getItem(0) as UserListingFragment
        fragment.performSearch(searchText)
    }

    private val toolbar: View get() = findViewById(R.id.toolbar)

    override val pvTitleRes: Int? get() = searchTitleRes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Raised: the toolbar casts its resting shadow over the results.
        toolbar.elevation = resources.getDimension(R.dimen.resting_elevation)
    }

}
