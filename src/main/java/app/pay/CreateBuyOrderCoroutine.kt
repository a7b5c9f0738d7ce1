package app.pay

import android.content.Context
import android.widget.EditText
import paycontract.BuyOrderContract
import app.trade.state.BuyOrderSource
import app.trade.state.BuyOrderState
import app.trade.state.PayStateBasicData
import app.trade.state.PayStep
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.SpecificType
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.CoroutineScope
import pay.internal.PayImpl

/**
 * 创建求购单支付流程
 */
suspend fun createBuyOrder(
    activity: BuffActivity,
    context: Context,
    coroutineScope: CoroutineScope,
    goodsPrice: String,
    goodsName: String,
    payCallback: ActivityLaunchable,
    actionButton: ProgressButton,
    goodsId: String,
    source: BuyOrderSource?,
    buyOrderId: String?,
    selectedTypes: List<SpecificType>,
    totalPrice: Double,
    totalCount: Int,
    hostInput: EditText,
    requester: BuyOrderContract
) {
    // 1. 构建支付状态基础数据
    val stateBasicData = PayStateBasicData(
        lifeHost = PayLifeHost.from(activity),
        context = context,
        scope = coroutineScope,
        price = goodsPrice,
        gameId = goodsName,
        scene = PayScene.BUY_ORDER_CREATION,
        launcher = payCallback,
    )
    // 2. 构建求购单状态数据
    val state = BuyOrderState(
        basicData = stateBasicData,
        button = actionButton,
        goodsId = goodsId,
        source = source,
        oldBuyOrderId = buyOrderId,
        styles = selectedTypes,
        priceEach = totalPrice,
        count = totalCount,
        totalPrice = goodsPrice,
        priceEditText = hostInput,
        contract = requester,
    )
    // 3. 调用支付接口
    PayImpl.continuePayFlow(PayStep.INIT, state)
}
