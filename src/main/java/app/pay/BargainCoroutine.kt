/*
 * Starts the bargain payment. Unlike the auction listing, the context, scope and launcher come
 * from the caller, and only the lifecycle host comes from the activity. The basic data is wrapped
 * in a BargainState with the sell order and the message id, which PayImpl runs from PayStep.INIT.
 */
package app.pay

import android.content.Context
import com.netease.buff.core.BuffActivity
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.trade.contract.BargainContract
import app.trade.state.BargainState
import app.trade.state.PayStateBasicData
import app.trade.state.PayStep
import kotlinx.coroutines.CoroutineScope
import pay.internal.PayImpl

/**
 * 发起砍价支付流程
 */
suspend fun initiateBargain(
    activity: BuffActivity,
    context: Context,
    coroutineScope: CoroutineScope,
    goodsPrice: String,
    goodsName: String,
    payCallback: ActivityLaunchable,
    sellOrderId: String,
    actionButton: ProgressButton,
    message: String?,
    bargainContract: BargainContract,
    patchBillStateEnabled: Boolean
) {
    // 1. 构建支付状态基础数据
    val stateBasicData = PayStateBasicData(
        lifeHost = PayLifeHost.from(activity),
        context = context,
        scope = coroutineScope,
        price = goodsPrice,
        gameId = goodsName,
        scene = PayScene.BARGAIN_CREATION,
        launcher = payCallback,
    ).apply {
        // The pay flow flag is taken as given from the caller, with no order mode or Steam check
        // here.
        payFlowActive = patchBillStateEnabled
    }
    // 2. 构建砍价状态数据
    val bargainState = BargainState(
        basicData = stateBasicData,
        sellOrderId = sellOrderId,
        button = actionButton,
        messageId = message,
        contract = bargainContract,
    )
    // 3. 调用支付接口
    PayImpl.continuePayFlow(PayStep.INIT, bargainState)
}
