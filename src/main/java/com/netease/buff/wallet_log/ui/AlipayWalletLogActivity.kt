/*
 * Hosts the Alipay wallet log list in a list activity, using a nested fragment that reuses the
 * shared wallet log fragment in ALIPAY mode and adds a tinted toolbar icon. The activity only
 * creates the fragment; newInstance supplies the mode argument, and the icon is set up once the
 * base view exists.
 */
package com.netease.buff.wallet_log.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import util.drawableOf as loadDrawable
import extensions.setOnClick
import extensions.show
import com.netease.buff.R

class AlipayWalletLogActivity : BaseListActivity() {

    override fun createFragment(): Fragment {
        return AlipayWalletFragment.newInstance()
    }

    class AlipayWalletFragment : WalletLogFragment() {

        companion object {

            /**
             * Puts the mode under key "m" in the arguments bundle, which Android keeps when the
             * fragment is re-created.
             */
            fun newInstance(): AlipayWalletFragment {
                return AlipayWalletFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("m", WalletLogFragment.Mode.ALIPAY)
                    }
                }
            }
        }

        override val titleTextResId = R.string.wallet_log_alipay_title

        init {
            lazyInit = false
        }

        override fun getToolbarIcon(): ImageView {
            return viewToolbarIcon2
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            setupToolbarIcon()
        }

        /**
         * Tints the icon with a color state list so its color follows the view state, sends clicks
         * to onToolbarIconClicked, and then makes the icon visible.
         */
        fun setupToolbarIcon() {
            viewToolbarIcon2.apply {
                val drawable = loadDrawable(R.drawable.wallet_log_toolbar_icon)
                setImageDrawable(drawable)
                imageTintList = androidx.core.content.ContextCompat.getColorStateList(context, R.color.wallet_log_dates)
                setOnClick {
                    onToolbarIconClicked()
                }
                show()
            }
        }

        override val hasToolbar: Boolean
            get() = true
    }
}
