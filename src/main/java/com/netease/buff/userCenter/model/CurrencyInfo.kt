package com.netease.buff.userCenter.model

import com.netease.buff.R

/**
 * The currency prices are shown in. Prices come from the server in the default currency (CNY);
 * [exchangeRate] converts them to this currency, [usdExchangeRate] converts USD prices (Steam's)
 * to it. The user's choice comes with the user's info.
 */
data class CurrencyInfo(
    val symbol: String,
    val code: String,
    val name: String,
    val exchangeRate: Double,
    val usdExchangeRate: Double,
) {
    /** The rate from the default currency. */
    val rate: Double get() = exchangeRate

    /** The rate for the market's own prices, which are in the default currency. */
    val buffRate: Double get() = exchangeRate

    /** The rate for Steam's prices, which are in USD. */
    val steamRate: Double get() = usdExchangeRate

    companion object {
        private const val DEFAULT_CODE = "CNY"

        /** CNY to USD, for the default currency's USD rate. */
        private const val DEFAULT_USD_RATE = 7.0

        private val DEFAULT = CurrencyInfo("\u00A5", DEFAULT_CODE, DEFAULT_CODE, 1.0, DEFAULT_USD_RATE)

        /** The default currency: always the same instance. */
        fun defaultCurrency(): CurrencyInfo = DEFAULT

        fun defaultCurrencyCode(): String = DEFAULT_CODE

        /** The default currency's symbol, as a string resource. */
        fun getSymbolResId(): Int = R.string.selling_item_default_currency_symbol

        /** The default currency's name, as a string resource. */
        fun baseCurrencyNameRes(): Int = R.string.cn_currency

        /** The unit prices are adjusted in (the default currency), as a string resource. */
        fun currencyUnitRes(): Int = R.string.cn_currency
    }
}
