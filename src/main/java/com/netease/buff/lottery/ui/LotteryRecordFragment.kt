package com.netease.buff.lottery.ui

import android.view.ViewGroup
import app.lottery.LotteryRecordRequest
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.databinding.LotteryRecordBinding
import com.netease.buff.lottery.model.LotteryRecordItem
import lottery.LotteryRecordViewHolder
import util.layoutInflater

/**
 * The prizes the user won in the lottery, newest first, grouped under the day they were won:
 * a row shows the day only when the row above is of another day.
 */
class LotteryRecordFragment : ListFragment() {

    override val titleTextResId: Int = R.string.lottery_record_title

    override val emptyTextResId: Int = R.string.lottery_record_empty

    override val endedTextResId: Int = R.string.page_list_ended_hint

    override val basePageSize: Int = 20

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        LotteryRecordRequest(startPage, pageSize).execute()

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int) =
        LotteryRecordViewHolder(LotteryRecordBinding.inflate(parent.layoutInflater, parent, false)) { index ->
            (adapter.dataItems().getOrNull(index) as? LotteryRecordItem)?.header.orEmpty()
        }
}
