/*
 * Shows one CustomizeGoods without letting it be edited. start() serializes the goods to JSON and
 * puts it in the intent together with the ingredient flag; onCreate parses it back and fills the
 * view binding field by field.
 */
package com.netease.buff.tradeUpContract.ui.detail

import android.content.Intent
import android.os.Bundle
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.ContractGoodsDetailBinding
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.loadImage
import price.PriceFormatter
import ui.dialog.FormEncoder

/**
 * One goods entry of the contract being edited: its icon, name, wear value, price, collection and
 * rarity. [isIngredient] tells an ingredient from an outcome.
 */
class ContractGoodsDetailActivity : BuffActivity() {

    companion object {
        private const val EXTRA_GOODS = "goods"
        private const val EXTRA_INGREDIENT = "ingredient"

        /**
         * A null requestCode is passed on to startLaunchableActivity unchanged.
         */
        fun start(launchable: ActivityLaunchable, item: CustomizeGoods, isIngredient: Boolean, requestCode: Int? = null) {
            val intent = Intent(launchable.launchableContext, ContractGoodsDetailActivity::class.java)
                .putExtra(EXTRA_GOODS, FormEncoder.instance.toJson(item, CustomizeGoods::class.java))
                .putExtra(EXTRA_INGREDIENT, isIngredient)
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }

    /**
     * Parsed lazily on first read in onCreate; a null result makes onCreate close the screen.
     */
    private val goods: CustomizeGoods? by lazy {
        FormEncoder.instance.parser().fromJson(intent.getStringExtra(EXTRA_GOODS) ?: "", CustomizeGoods::class.java, false, false)
    }

    /**
     * With the extra absent, the entry is labelled as an ingredient.
     */
    private val isIngredient: Boolean by lazy { intent.getBooleanExtra(EXTRA_INGREDIENT, true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ContractGoodsDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The content view is already set when the screen closes, but no field is filled.
        val goods = goods ?: run {
            finish()
            return
        }
        binding.kind.setText(if (isIngredient) R.string.contract_goods_ingredient else R.string.contract_goods_outcome)
        binding.icon.loadImage(goods.iconUrl)
        binding.name.text = goods.name
        binding.wear.text = goods.floatValue.orEmpty()
        // A null or unparsable price leaves the price text empty.
        binding.price.text = goods.price?.toDoubleOrNull()?.let { PriceFormatter.formatPrice(it) }.orEmpty()
        binding.itemSet.text = goods.itemSetName.orEmpty()
        binding.rarity.text = goods.rarity.orEmpty()
    }
}
