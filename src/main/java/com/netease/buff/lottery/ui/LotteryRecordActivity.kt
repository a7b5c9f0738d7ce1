package com.netease.buff.lottery.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity

/** The user's lottery prizes (Entry `lottery_prize_records`), in [LotteryRecordFragment]. */
class LotteryRecordActivity : BaseListActivity() {
    override fun createFragment(): Fragment = LotteryRecordFragment()
}
