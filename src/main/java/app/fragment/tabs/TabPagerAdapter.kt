/*
 * Feeds a ViewPager2 from a mutable list of sealed tab items, and each item supplies a stable id,
 * a localized title and a new fragment (Alipay or bank withdrawal). Position lookups index
 * straight into items. The id overrides let FragmentStateAdapter match kept fragments to tabs when
 * the list changes. Callers fill items and notify the adapter themselves.
 */
package app.fragment.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.withdraw2.AlipayWithdrawFragment
import app.withdraw2.BankWithdrawFragment
import res.StringRes

class TabPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    sealed class TabItem {

        /**
         * Must differ between tabs, because getItemId and containsItem use it to tie a kept
         * fragment to its tab.
         */
        abstract val itemId: Long

        abstract fun getTitle(context: Context): CharSequence

        abstract fun createFragment(): Fragment

        object FirstTab : TabItem() {

            override val itemId: Long = 1L

            override fun getTitle(context: Context): CharSequence {
                return context.getString(StringRes.firstTabTitle)
            }

            override fun createFragment(): Fragment {
                return AlipayWithdrawFragment()
            }
        }

        object SecondTab : TabItem() {

            override val itemId: Long = 2L

            override fun getTitle(context: Context): CharSequence {
                return context.getString(StringRes.secondTabTitle)
            }

            override fun createFragment(): Fragment {
                return BankWithdrawFragment()
            }
        }
    }

    /**
     * Public and mutable, so any change must be followed by the adapter's notify calls or the
     * pager will index stale positions.
     */
    val items = mutableListOf<TabItem>()

    override fun getItemId(position: Int): Long {
        return items[position].itemId
    }

    /**
     * FragmentStateAdapter asks this before dropping a kept fragment; a linear scan is enough for
     * a few tabs.
     */
    override fun containsItem(itemId: Long): Boolean {
        return items.any { it.itemId == itemId }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun createFragment(position: Int): Fragment {
        return items[position].createFragment()
    }
}
