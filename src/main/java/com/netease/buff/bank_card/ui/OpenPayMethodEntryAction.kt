package com.netease.buff.bank_card.ui

import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.userCenter.network.response.PayMethodDescriptionResponse

/**
 * 打开某个支付方式的 Entry 的操作
 *
 * @property data Entry 信息，其中的 [Entry.open] 将被执行
 * @property activity Context
 */
internal class OpenPayMethodEntryAction(private val data: PayMethodDescriptionResponse.Data, private val activity: BankCardBindActivity) : () -> Unit {

    /**
     * @see Entry.open
     */
    fun openPayMethodEntry() = data.entry?.open(activity)

    override fun invoke() {
        // Does nothing when data.entry is null; any value open returns is dropped, since invoke
        // returns Unit.
        openPayMethodEntry()
    }
}
