package com.netease.buff.tradeUpContract.ui.detail

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.endpoints.OkResult
import bramedor.contract.BrameDorContractState
import com.google.android.material.textfield.TextInputLayout
import com.netease.buff.R
import com.netease.buff.core.network.MessageResult
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.tradeUpContract.model.Ingredient
import com.netease.buff.tradeUpContract.model.TradeUpContractRequestContainer
import com.netease.buff.tradeUpContract.network.response.TradeUpContractDetailCheckResponse
import com.netease.buff.tradeUpContract.network.response.TradeUpContractDetailResponse
import com.netease.buff.tradeUpContract.network.response.TradeUpContractGoodsAllInfoResponse
import com.netease.buff.tradeUpContract.network.response.TradeUpContractRecipeResponse
import com.netease.ps.sly.candy.view.ProgressButton
import extensions.withIO
import kotlinx.coroutines.CoroutineScope
import tradeupevents.ContractEvents
import tradeuprequest.CheckContractRequest
import tradeuprequest.LoadContractRequest
import tradeuprequest.LoadGoodsInfoRequest
import tradeuprequest.LoadRecipeRequest
import tradeuprequest.SaveAndPublishContractRequest

/*
 * The requests of the contract editor ([BrameDorContractDetailEditActivity]) and what it does with
 * their answers. Each request is a block for CoroutineLauncher: it runs the request on the IO
 * dispatcher and hands the answer to its callbacks on the main thread.
 */

/** Takes the current goods info of [info] (icon, price, collection, rarity, wear range). */
internal fun CustomizeGoods.applyGoodsInfo(info: CustomizeGoods) {
    tags = info.tags
    itemSetName = info.itemSetName
    rarity = info.rarity
    wearRange = info.wearRange
    iconUrl = info.iconUrl
    price = info.price
}

/** The request entries of a contract: [ingredients], then [outcomes] flagged as outcomes (one still to pick left out). */
private fun entries(ingredients: List<CustomizeGoods>, outcomes: List<CustomizeGoods>): List<Ingredient> =
    ingredients.map { Ingredient.fromGoods(it, false) } + outcomes.filter { !it.isUnknown }.map { Ingredient.fromGoods(it, true) }

/** Saves the contract being edited with [goodsList] (and its outcomes) under [title]; [publish] publishes it too. */
fun saveContractRequest(
    onError: (String?) -> Unit,
    onSucceed: (TradeUpContractDetailResponse) -> Unit,
    goodsList: List<CustomizeGoods>,
    activity: BrameDorContractDetailEditActivity,
    title: String,
    publish: Boolean
): suspend CoroutineScope.() -> Unit = {
    val request = SaveAndPublishContractRequest(entries(goodsList, BrameDorContractState.outcomes), title, activity.contractId, publish)
    when (val result = withIO { request.execute() }) {
        is MessageResult -> onError(result.message)
        is OkResult -> onSucceed(result.data)
    }
}

/** Whether the contract may be published under [title]. */
fun checkContractRequest(
    onError: (String?) -> Unit,
    onSucceed: (TradeUpContractDetailCheckResponse) -> Unit,
    title: String
): suspend CoroutineScope.() -> Unit = {
    when (val result = withIO { CheckContractRequest("2", title).execute() }) {
        is MessageResult -> onError(result.message)
        is OkResult -> onSucceed(result.data)
    }
}

/** Loads the saved contract [contractId]; [onOK] runs once it answered. */
fun loadContractRequest(onError: (String?) -> Unit, onOK: () -> Unit, contractId: String): suspend CoroutineScope.() -> Unit = {
    when (val result = withIO { LoadContractRequest(contractId, null).execute() }) {
        is MessageResult -> onError(result.message)
        is OkResult -> onOK()
    }
}

/** The saved contract [contractId]. */
fun contractDetailRequest(
    onError: (MessageResult<TradeUpContractDetailResponse>) -> Unit,
    onOK: (TradeUpContractDetailResponse) -> Unit,
    contractId: String
): suspend CoroutineScope.() -> Unit = {
    when (val result = withIO { LoadContractRequest(contractId, null).execute() }) {
        is MessageResult -> onError(result)
        is OkResult -> onOK(result.data)
    }
}

/** The current goods info of [ingredients] and [outcomes], in one request. */
fun allGoodsRequest(
    onError: (MessageResult<TradeUpContractGoodsAllInfoResponse>) -> Unit,
    onOK: (TradeUpContractGoodsAllInfoResponse) -> Unit,
    ingredients: List<CustomizeGoods>,
    outcomes: List<CustomizeGoods>
): suspend CoroutineScope.() -> Unit = {
    val request = LoadGoodsInfoRequest(TradeUpContractRequestContainer(entries(ingredients, outcomes)))
    when (val result = withIO { request.execute() }) {
        is MessageResult -> onError(result)
        is OkResult -> onOK(result.data)
    }
}

/** The outcomes of a contract of the ingredients [goodsList]. */
fun recipeRequest(
    onError: (MessageResult<TradeUpContractRecipeResponse>) -> Unit,
    onOK: (TradeUpContractRecipeResponse) -> Unit,
    goodsList: List<CustomizeGoods>
): suspend CoroutineScope.() -> Unit = {
    val request = LoadRecipeRequest(TradeUpContractRequestContainer(entries(goodsList, emptyList())))
    when (val result = withIO { request.execute() }) {
        is MessageResult -> onError(result)
        is OkResult -> onOK(result.data)
    }
}

/** The goods info of the outcomes failed: the fetch button comes back and the reason is shown. */
fun recipeErrorHandler(activity: BrameDorContractDetailEditActivity): (MessageResult<TradeUpContractGoodsAllInfoResponse>) -> Unit = {
    activity.binding.publish.reset()
    activity.toastShort(it.message)
}

/** The outcomes [recipe] take their goods info and become the contract's outcomes. */
fun recipeSuccessHandler(
    activity: BrameDorContractDetailEditActivity,
    recipe: MutableList<CustomizeGoods>
): (TradeUpContractGoodsAllInfoResponse) -> Unit = { response ->
    recipe.forEach { goods -> response.data.findGoodsInfo(goods.goodsId, goods.styleId)?.let { goods.applyGoodsInfo(it) } }
    BrameDorContractState.setOutcomeOptions(recipe)
    activity.binding.publish.reset()
    activity.adapter.setContractGoods(
        BrameDorContractState.contractTitle,
        BrameDorContractState.ingredients.toList(),
        BrameDorContractState.outcomes.toMutableList()
    )
}

/** The check of the title failed: the reason shows on the field. */
fun saveErrorHandler(confirm: ProgressButton, descContainer: TextInputLayout): (String?) -> Unit = {
    confirm.reset()
    descContainer.error = it
}

/** The title passed the check: the contract is saved and published; else the reason shows on the field. */
fun saveSuccessHandler(
    activity: BrameDorContractDetailEditActivity,
    goodsList: List<CustomizeGoods>,
    desc: EditText,
    confirm: ProgressButton,
    descContainer: TextInputLayout,
    dialog: AlertDialog
): (TradeUpContractDetailCheckResponse) -> Unit = {
    if (it.data.passed) {
        activity.saveContract(
            goodsList,
            desc.text.toString(),
            true,
            replaceErrorHandler(activity, confirm, dialog),
            replaceSuccessHandler(confirm, dialog, activity)
        )
    } else {
        confirm.reset()
        descContainer.error = it.data.message
        activity.toastShort(it.data.message.orEmpty())
    }
}

/** Publishing failed: the dialog closes and the reason is shown. */
fun replaceErrorHandler(activity: BrameDorContractDetailEditActivity, confirm: ProgressButton, dialog: AlertDialog): (String?) -> Unit = {
    activity.toastShort(it.orEmpty())
    confirm.reset()
    dialog.dismiss()
}

/** The contract is published: the screens showing it reload, and the editor closes. */
fun replaceSuccessHandler(confirm: ProgressButton, dialog: AlertDialog, activity: BrameDorContractDetailEditActivity): (TradeUpContractDetailResponse) -> Unit = {
    confirm.done()
    dialog.dismiss()
    keepSaved(it)
    ContractEvents.notifyPublished(it.data.contract.id)
    activity.toastShort(activity.getString(R.string.trade_up_contract_publish_success))
    activity.finish()
}

/** Saving failed: the dialog closes and the reason is shown, as when publishing fails. */
fun saveDraftErrorHandler(confirm: ProgressButton, activity: BrameDorContractDetailEditActivity, dialog: AlertDialog): (String?) -> Unit =
    replaceErrorHandler(activity, confirm, dialog)

/** The contract is saved: the screens showing it reload, and the editor closes. */
fun saveDraftSuccessHandler(confirm: ProgressButton, dialog: AlertDialog, activity: BrameDorContractDetailEditActivity): (TradeUpContractDetailResponse) -> Unit = {
    confirm.done()
    dialog.dismiss()
    keepSaved(it)
    ContractEvents.notifySaved(it.data.contract.id)
    activity.toastShort(activity.getString(R.string.contract_saved))
    activity.finish()
}

/** The edited contract takes the id, title and state the server saved it under. */
private fun keepSaved(response: TradeUpContractDetailResponse) {
    val contract = response.data.contract
    BrameDorContractState.saveContract(
        BrameDorContractState.floatMode, contract.id, contract.title ?: BrameDorContractState.contractTitle,
        BrameDorContractState.ingredients, BrameDorContractState.outcomes, contract.state
    )
    BrameDorContractState.markSaved()
}
