package app.trade.state

import com.netease.ps.sly.candy.view.ProgressButton
import paycontract.BargainContract

/**
 * Only messageId may be null; every other field is required.
 */
data class BargainStateData(
    override val basic: PayStateBasicData,
    val sellOrderId: String,
    val button: ProgressButton,
    val messageId: String?,
    val contract: BargainContract
) : PayStateData
