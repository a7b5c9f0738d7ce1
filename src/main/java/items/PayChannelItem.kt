package items

import com.netease.buff.market.model.PayMethodInfo

/**
 * A row of the pay page that offers the channels of [payMethodInfo] (the bank cards or accounts
 * a pay method can pay through).
 */
class PayChannelItem(val payMethodInfo: PayMethodInfo)
