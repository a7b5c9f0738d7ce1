package com.netease.buff.tradeUpContract.ui.customize

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.market.request.MarketGoodsListRequest
import bramedor.contract.BrameDorContractState
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.launchOnUI
import extensions.setOnClick
import ui.dialog.FormEncoder
import java.util.UUID

/**
 * Defines one of the user's own goods for contracts, or changes the one passed: the goods, found
 * by name among the market's CS2 goods, and its wear value. Saving keeps it in the user's list of
 * the contract's float mode ([BrameDorContractState.setGoods]) and closes the screen.
 */
class TradeUpContractSelectorCustomizeActivity : BuffActivity() {

    companion object {
        private const val EXTRA_GOODS = "goods"

        /** Opens the screen from [launchable] on [goods] (null: a new one); the result comes back under [requestCode]. */
        fun start(launchable: ActivityLaunchable, goods: CustomizeGoods?, requestCode: Int) {
            val intent = Intent(launchable.launchableContext, TradeUpContractSelectorCustomizeActivity::class.java)
            goods?.let { intent.putExtra(EXTRA_GOODS, FormEncoder.toJson(it)) }
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }

    /** The goods being defined; null until one is picked. */
    private var goods: CustomizeGoods? = null

    private lateinit var pickedText: TextView
    private lateinit var results: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        goods = intent.getStringExtra(EXTRA_GOODS)?.let { FormEncoder.instance.parser().fromJson(it, CustomizeGoods::class.java, false, false) }
        val searchInput = EditText(this).apply { setHint(R.string.customize_goods_search_hint) }
        val floatInput = EditText(this).apply { setHint(R.string.customize_goods_float_hint); setText(goods?.float) }
        pickedText = TextView(this).apply { text = goods?.name }
        results = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(searchInput)
            addView(Button(context).apply { setText(R.string.customize_goods_search); setOnClick { search(searchInput.text.toString()) } })
            addView(results)
            addView(pickedText)
            addView(floatInput)
            addView(Button(context).apply { setText(R.string.customize_goods_save); setOnClick { save(floatInput.text.toString().trim()) } })
        })
    }

    /** Lists the CS2 goods whose name holds [text]; a tap picks one. */
    private fun search(text: String) = launchOnUI {
        when (val result = MarketGoodsListRequest(1, 20, text, gameId = "csgo").fetch()) {
            is MessageResult -> toastShort(result.message)
            is OkResult -> {
                results.removeAllViews()
                result.data.page.items.forEach { found ->
                    results.addView(TextView(this@TradeUpContractSelectorCustomizeActivity).apply {
                        this.text = found.name
                        setOnClick { pick(found) }
                    })
                }
            }
        }
    }

    /** Takes [found] as the goods, keeping the id of the goods being changed. */
    private fun pick(found: MarketGoods) {
        goods = CustomizeGoods(id = goods?.id ?: UUID.randomUUID().toString(), goodsId = found.id, name = found.name,
            iconUrl = found.goodsInfo.iconUrl, tags = found.goodsInfo.info.tags)
        pickedText.text = found.name
    }

    /** Keeps the picked goods with the wear [float] in the user's list, in place of its earlier version. */
    private fun save(float: String) {
        val picked = goods ?: run { toastShort(getString(R.string.customize_goods_none)); return }
        val mode = BrameDorContractState.floatMode
        val saved = picked.copy(float = float.ifEmpty { null })
        val list = BrameDorContractState.loadCustomizeGoodsList(mode).toMutableList()
        val index = list.indexOfFirst { it.id == saved.id }
        if (index >= 0) list[index] = saved else list += saved
        BrameDorContractState.setGoods(mode, list)
        setResult(RESULT_OK)
        finish()
    }
}
