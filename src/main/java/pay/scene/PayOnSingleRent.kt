package pay.scene

import app.endpoints.OkResult
import app.market.request.BillOrderRequest
import app.market.request.RentCreatePayOrderRequest
import app.market.steam.SteamAccountManager
import app.trade.state.PayStep
import app.trade.state.SingleRentStateData
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import utils.toast

/**
 * The pay steps of renting a listing, and of renewing a rent: a pre-check of the rent, the pay
 * page, the rent order, and the follow-up once it is paid.
 */
internal object PayOnSingleRent {

    /**
     * The Steam account the rent is for: a renewal carries its own (as the order title), a new
     * rent takes the user's current account.
     */
    private fun steamIdOf(stateData: SingleRentStateData): String? =
        stateData.basicData.orderTitle ?: SteamAccountManager.currentAccount()?.steamId

    /** Pre-checks the rent; the pay page follows when the server accepts it. */
    suspend fun transduceInitialState(stateData: SingleRentStateData): PayStep? {
        val basicData = stateData.basicData
        val steamId = steamIdOf(stateData)
        if (steamId == null) {
            stateData.buyContract.resetButton()
            return PayStep.CANCELED
        }
        basicData.orderTitle = steamId
        stateData.buyButton.loading()
        val result = RentCreatePayOrderRequest(
            basicData.gameId, stateData.sellOrderId,
            stateData.rentDepositPrice, stateData.rentUnitPrice, stateData.rentalDays,
            stateData.rentRemark, stateData.rentType, stateData.rentDelayDay,
            stateData.rentOrderId, stateData.rentInformationFee,
            steamId
        ).seed()
        return when (result) {
            is OkResult -> {
                stateData.buyButton.reset()
                basicData.preCheckData = result.data.data
                PayStep.SHOW_PAY_CONFIRMATION
            }
            is MessageResult -> {
                stateData.buyButton.reset()
                basicData.context.toast(result.message)
                PayStep.FAILED
            }
        }
    }

    /**
     * Creates the rent order with the pay method chosen on the pay page. Wallet payments are paid
     * at once; external ones go on in the pay app, split ones on the split-pay page.
     */
    suspend fun transduceCreatePayOrders(stateData: SingleRentStateData): PayStep? {
        val basicData = stateData.basicData
        val payMethodId = basicData.paymentId ?: return PayStep.CREATE_PAY_ORDER_FAILED
        val result = BillOrderRequest(
            game = basicData.gameId,
            sellOrderId = stateData.sellOrderId,
            price = basicData.price,
            payMethodId = payMethodId,
            couponId = stateData.rentRemark,
            payPassword = basicData.currencyCode,
            passwordToken = null,
            batchMode = false,
            batchBuyId = null,
            foldContainsNonEpay = basicData.splitPayEnabled,
            rentType = stateData.rentType,
            rentDepositPrice = stateData.rentDepositPrice,
            rentUnitPrice = stateData.rentUnitPrice,
            rentalDays = stateData.rentalDays,
            rentOrderId = stateData.rentOrderId,
            rentDelayDay = stateData.rentDelayDay,
            rentGoodsId = stateData.goodsId,
            rentInformationFee = stateData.rentInformationFee,
            payChannelValue = basicData.selectedChannel,
            buyForAuctionBuyout = false,
            isAuctionBuy = false,
            steamId = basicData.orderTitle ?: ""
        ).seed()
        return when (result) {
            is OkResult -> {
                val billOrder = result.data.data
                basicData.billOrder = billOrder
                when {
                    payMethodId == PayMethodType.SPLIT_PAY.value -> PayStep.CREATE_PAY_ORDER_SPLIT
                    payMethodId in PayMethodType.externalPayMethodIds -> PayStep.CREATE_PAY_ORDER_EXTERNAL
                    else -> PayStep.PAID
                }
            }
            is MessageResult -> {
                basicData.stateListener?.retryWrongPassword(result)?.let { return it }
                // The failed step shows the message once the page has closed.
                basicData.paymentLauncher = { context, _, onFinished ->
                    context.toast(result.message)
                    onFinished()
                }
                PayStep.CREATE_PAY_ORDER_FAILED
            }
        }
    }

    /** The rent (or renewal) is paid: the wallet is read again and the page told; the flow ends. */
    suspend fun transduceRentRenewState(stateData: SingleRentStateData): PayStep {
        val basicData = stateData.basicData
        WalletSummaryResponse.refresh(basicData.scope)
        stateData.buyContract.dismissLoading()
        val billOrderId = basicData.billOrder?.id
        if (billOrderId != null) {
            stateData.buyContract.onPaid(stateData.sellOrderId, billOrderId)
        }
        return PayStep.FINAL
    }
}
