/*
 * Formats how many whole days have passed since a sell order was created. It fills either a
 * caller-supplied format string or one of two resource strings chosen by includingSpace.
 */
package app.sell2

import android.content.res.Resources
import com.netease.buff.R
import com.netease.buff.market.model.SellOrder
import common.TimeUtils
import java.util.Locale

class SellOrderAgeFormatter {
    companion object {
        /**
         * 格式化商品发布天数
         * @param item 商品信息
         * @param formatText 天数格式
         */
        fun formatDaysSince(item: SellOrder, formatText: String): String {
            val now = TimeUtils.currentTimeMillis() / 1000
            val createdAt = item.creationTimeSeconds
            // Seconds elapsed divided by the seconds in a day: 172800 seconds gives 2. Counts of
            // 1000 days or more are shown as 999+. A creation time of 0 or less, a future time, or
            // an age under one day yields an empty string.
            val daysSince = (now - createdAt) / 86400
            return if (createdAt <= 0 || daysSince < 1) ""
            else String.format(Locale.getDefault(), formatText,  if (daysSince < 1000) daysSince.toString() else  "999+")
        }

        fun formatDaysSinceText(item: SellOrder, includingSpace: Boolean = true,res: Resources): String {
            val dayAgo = res.getString(R.string.goodsList_daysAgo)
            val daysAgoNoSpace =res.getString(R.string.goodsList_daysAgoNoSpace)
            return formatDaysSince(item, if (includingSpace) dayAgo else daysAgoNoSpace)
        }
    }
}
