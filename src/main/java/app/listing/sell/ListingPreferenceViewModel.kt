/*
 * Holds rental listing preferences as three enabled/value pairs plus a default rent-day count,
 * loads them from the server and saves them back. It also reports whether the user switched on a
 * preference that differs from what was loaded. fetchPreference fills both the flows and the
 * snapshot kept in preference, and the is...Changed checks compare the current flows against that
 * snapshot. Before a fetch succeeds, preference is null, so every check returns false.
 */
package app.listing.sell

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sell.RentPreferenceRequest
import app.sell.SetRentPreferenceRequest
import model.Listing
import com.netease.buff.listing.creation.network.response.RentPreferenceResponse
import kotlinx.coroutines.flow.MutableStateFlow
import util.launchSupervised

internal class ListingPreferenceViewModel : ViewModel() {

    /**
     * In each pair, first is the switch and second is the chosen value; the value is sent only
     * while the switch is on.
     */
    val shelveOrderState = MutableStateFlow(false to null as Listing.ListingType?)

    val rentOutDayState = MutableStateFlow(false to null as Int?)

    /**
     * Holds 8 until a successful fetch overwrites it with the server's default.
     */
    val defaultRentDays = MutableStateFlow(8)

    /**
     * Pair<Boolean, Double?>.first 对应 securityPriceEnabled 开关的开启状态
     * Pair<Boolean, Double?>.second 对应 SecurityPriceRate 押金比例选择
     */
    val securityPriceRateState = MutableStateFlow(false to null as Double?)

    /**
     * While true, isShelveOrderChanged reports false whatever the shelve-order state is.
     */
    var changePrice = false

    var preference : RentPreferenceResponse.Data? = null

    /**
     * Both keys of a preference are sent only when its switch is on and its value is non-null.
     * Otherwise only the flag goes out, as "false". For example, rentOutDayState (true, null)
     * sends auto_fill_rent_day=false and no rent_out_day.
     */
    fun buildPreferenceParams(): Map<String, String>{
        val params = mutableMapOf<String, String>()
        val (shelveOrderEnabled, shelveOrderType) = shelveOrderState.value
        if (shelveOrderEnabled && shelveOrderType != null) {
            params["auto_select_order_type"] = shelveOrderEnabled.toString()
            params["shelve_order_type"] = shelveOrderType.id
        } else {
            params["auto_select_order_type"] = "false"
        }
        val (rentDayEnabled, renDayType) = rentOutDayState.value
        if (rentDayEnabled && renDayType != null) {
            params["auto_fill_rent_day"] = rentDayEnabled.toString()
            params["rent_out_day"] = renDayType.toString()
        } else {
            params["auto_fill_rent_day"] = "false"
        }
        val (securityPriceEnabled, securityPriceRateType) = securityPriceRateState.value
        if (securityPriceEnabled && securityPriceRateType != null) {
            params["auto_fill_security_price"] = securityPriceEnabled.toString()
            params["security_price_rate"] = securityPriceRateType.toString()
        } else {
            params["auto_fill_security_price"] = "false"
        }
        return params.toMap()
    }

    fun fetchPreference(onMessageResult: ((String) -> Unit), onOK: (() -> Unit)) {
        viewModelScope.launchSupervised {
            // On success, the snapshot and every flow are replaced before onOK runs, so the
            // callback sees the loaded values.
            RentPreferenceRequest().startAndAwait(onMessageResult = { onMessageResult(it.message) }, onOK = {
                preference = it.data
                defaultRentDays.value = it.data.defaultRentDays
                shelveOrderState.value = it.data.shelveOrderEnabled to it.data.shelveOrderType
                rentOutDayState.value = it.data.rentDayEnabled to it.data.rentOutDay
                securityPriceRateState.value = it.data.securityPriceEnabled to it.data.securityPriceRate
                onOK()
            })
        }
    }

    fun savePreference(onMessageResult: ((String) -> Unit), onOK: (() -> Unit)) {
        viewModelScope.launchSupervised {
            // The params are read from the flows when the coroutine starts, not when
            // savePreference is called.
            SetRentPreferenceRequest(buildPreferenceParams()).startAndAwait(onMessageResult = { onMessageResult(it.message) }, onOK = {
                onOK()
            })
        }
    }

    fun isSecurityPriceChanged() : Boolean {
        // True only when the switch is on now and the loaded preference either had it off or had a
        // different rate. Turning the switch off never counts as a change.
        if (securityPriceRateState.value.first && (preference?.securityPriceEnabled == false || (preference?.securityPriceEnabled == true && securityPriceRateState.value.second != preference?.securityPriceRate))) {
            return true
        }

        return false
    }

    fun isRentDayChanged(): Boolean {
        if (rentOutDayState.value.first && (preference?.rentDayEnabled == false || (preference?.rentDayEnabled == true && rentOutDayState.value.second != preference?.rentOutDay))) {
            return true
        }
        return false
    }

    fun isShelveOrderChanged(): Boolean {
        // Same rule as the other checks, but it is suppressed entirely while changePrice is set.
        if (!changePrice && shelveOrderState.value.first && (preference?.shelveOrderEnabled == false || (preference?.shelveOrderEnabled == true && shelveOrderState.value.second != preference?.shelveOrderType))) {
            return true
        }
        return false
    }

    fun isPreferenceChanged(): Boolean {
        // The checks run in order and stop at the first true.
        return isShelveOrderChanged() || isRentDayChanged() || isSecurityPriceChanged()
    }
}
