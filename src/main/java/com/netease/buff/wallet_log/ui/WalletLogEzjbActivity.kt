/*
 * Opens a list activity whose content is a new WalletLogEzjbFragment, with its own page view title
 * resource.
 */
package com.netease.buff.wallet_log.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.buff.R

class WalletLogEzjbActivity : BaseListActivity() {

    override val pvTitleRes: Int = R.string.wallet_log_ezjb_pv_title

    override fun createFragment(): Fragment {
        return WalletLogEzjbFragment.newInstance()
    }
}
