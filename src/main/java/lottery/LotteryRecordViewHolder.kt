/*
 * Binds one lottery record row in a paged list, showing the section header only when this row's
 * timestamp key differs from the previous row's, then filling name, detail, time and amount text.
 */
package lottery

import app.paging.PagingViewHolder
import com.netease.buff.lottery.model.LotteryRecordItem
import util.getString
import extensions.hide
import extensions.show
import ui.dialog.HighlightTextFormatter
import com.netease.buff.R
import com.netease.buff.databinding.LotteryRecordBinding

class LotteryRecordViewHolder(private val binding: LotteryRecordBinding, private val getTimeStamp: (index: Int) -> String) : PagingViewHolder<LotteryRecordItem>(binding.root) {
    override fun bind(dataPosition: Int, item: LotteryRecordItem) {
        // Consecutive rows with equal keys share one header: if keys at positions 3 and 4 match,
        // row 4 hides its header, while position 0 always shows it.
        if (dataPosition != 0 && getTimeStamp(dataPosition - 1) == getTimeStamp(dataPosition)) {
            binding.headerView.hide()
        } else {
            binding.headerView.show()
            binding.headerView.text = item.header
        }
        binding.nameView.text = item.name
        binding.detailView.text = item.detail
        // item.time is multiplied by 1000, so it is treated as seconds and passed on as
        // milliseconds.
        binding.timeView.text = HighlightTextFormatter.formatTime(item.time * 1000L, true, true, false)
        binding.dateView.text = getString(R.string.lottery_record_amount, item.amount)
    }
}
