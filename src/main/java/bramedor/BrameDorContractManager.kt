package bramedor

import bramedor.contract.BrameDorContractNotifier
import bramedor.contract.BrameDorContractState
import com.netease.buff.tradeUpContract.model.CustomizeGoods

/**
 * The events of the contract being edited ([BrameDorContractNotifier]) as a goods page's trade-up
 * list hears them: its ingredients added, replaced or removed, and the contract ended.
 */
object BrameDorContractManager {

    open class Listener : BrameDorContractNotifier.Listener {
        /** The contract this page adds to ended. */
        open fun onUnknownError() {}

        /** [goods] was added. */
        open fun onBrameDorDataChanged(goods: CustomizeGoods) {}

        /** The ingredients are now [goodsList]. */
        open fun onCurrentReturnInfoChange(goodsList: List<CustomizeGoods>) {}

        /** The ingredient at [initPos] is now [updateGoods]. */
        open fun onSelectedCommoditiesChanged(initPos: Int, updateGoods: CustomizeGoods) {}

        override fun onGoodsAdded(goods: CustomizeGoods) = onBrameDorDataChanged(goods)

        override fun onGoodsRemoved(goods: List<CustomizeGoods>) = onCurrentReturnInfoChange(BrameDorContractState.ingredients)

        override fun onGoodsUpdated(index: Int, goods: CustomizeGoods) = onSelectedCommoditiesChanged(index, goods)

        override fun onContractCleared() = onUnknownError()
    }

    fun addListener(listener: Listener) = BrameDorContractNotifier.addListener(listener)

    fun removeListener(listener: Listener) = BrameDorContractNotifier.removeListener(listener)
}
