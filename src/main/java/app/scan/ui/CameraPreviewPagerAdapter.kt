/*
 * Gives a ViewPager2 one fragment per Page, in list order, and builds each fragment with
 * CameraPreviewActivity's companion factory newFragment.
 */
package app.scan.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.netease.buff.image_recognition.ui.CameraPreviewActivity

internal class CameraPreviewPagerAdapter(fragmentActivity: FragmentActivity, private val pages: List<CameraPreviewActivity.Companion.Page>) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun createFragment(position: Int): Fragment {
        // position comes from ViewPager2 and lies within 0 until pages.size, the count reported
        // above.
        return CameraPreviewActivity.Companion.newFragment(pages[position])
    }
}
