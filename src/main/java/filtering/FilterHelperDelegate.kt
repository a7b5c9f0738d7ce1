package filtering

import com.netease.buff.market.search.filter.FilterHelper
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property holding a screen's [FilterHelper]: setting another helper destroys the one held
 * before, so a rebuilt search bar leaves no old helper behind.
 */
fun filterHelperDelegate(): ReadWriteProperty<Any?, FilterHelper?> = object : ReadWriteProperty<Any?, FilterHelper?> {
    private var helper: FilterHelper? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): FilterHelper? = helper

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: FilterHelper?) {
        val old = helper
        if (old != null && old !== value) {
            old.onDestroy()
        }
        helper = value
    }
}
