/*
 * Holds what a bargain payment needs: the sell order id, its progress button, the contract and an
 * optional message id.
 */
package app.trade.state

import com.netease.ps.sly.candy.view.ProgressButton
import app.trade.contract.BargainContract

data class BargainState(
    override val basicData: PayStateBasicData,
    val sellOrderId: String,
    val button: ProgressButton,
    val messageId: String?,
    val contract: BargainContract
) : PayStateData
