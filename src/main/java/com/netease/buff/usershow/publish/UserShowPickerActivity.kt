/*
 * Hosts `UserShowPickerFragment` in a list screen. `launch` packs every option into intent extras
 * through the fragment's `createArguments`, and `createFragment` hands those same extras back to
 * the fragment. The result readers delegate to the fragment, so the bundle format is kept in one
 * place.
 */
package com.netease.buff.usershow.publish

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.buff.market.model.MarketGoods
import com.netease.ps.sparrow.activity.ActivityLaunchable

class UserShowPickerActivity : BaseListActivity() {

    companion object {
        /**
         * `requestCode` goes to `startLaunchableActivity`, so the caller's `onActivityResult` can
         * tell this result apart; by default, filtering is locked to sort_by=price.desc.
         */
        fun launch(launchable: ActivityLaunchable, gameId: String, title: String, showUnlimited: Boolean, filterMode: Boolean, filterLocked: Boolean = true, filterKey: String = "sort_by", filterValue: String = "price.desc", hashKey: String = "", requestCode: Int) {
            val intent = Intent(launchable.launchableContext, UserShowPickerActivity::class.java)
                    .apply {
                        putExtras(UserShowPickerFragment.createArguments(gameId, title, showUnlimited, filterMode, filterLocked, filterKey, filterValue, hashKey))
                    }
            launchable.startLaunchableActivity(intent, requestCode)
        }

        fun getGoodsFromIntent(intent: Intent): MarketGoods? {
            return UserShowPickerFragment.getGoodsFromIntent(intent)
        }

        /**
         * The publish activity converts this string to an int and uses it as a list position.
         */
        fun getHashKeyFromIntent(intent: Intent): String {
            return UserShowPickerFragment.getHashKeyFromIntent(intent)
        }

        /**
         * Compares against the literal "dota2", the same default `gameId` the publish activity
         * uses.
         */
        fun isNotDota2(gameId: String) = gameId != "dota2"
    }

    /**
     * Reads the "tt" extra and asserts it is present; it is first read in `onCreate`.
     */
    val pickerTitle: String by lazy { intent.getStringExtra("tt")!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pvTitle = pickerTitle
    }

    override fun createFragment(): Fragment {
        // Asserts the extras exist, which holds when the activity was started through `launch`.
        return UserShowPickerFragment.newInstance(intent.extras!!)
    }
}
