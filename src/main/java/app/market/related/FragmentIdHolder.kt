/*
 * Stores and reads the fragment id under one fixed Bundle key shared by both default methods.
 */
package app.market.related

import android.os.Bundle

/**
 * 持有 fragment id，并可将其读写到 Bundle 中
 */
interface FragmentIdHolder {

    val fragmentId: Long

    fun readFragmentId(args: Bundle?): Long {
        // Null args throws here. A missing key returns 0.
        return args!!.getLong("market_goods_tab_fragment_id")
    }

    fun writeFragmentId(args: Bundle, fragmentId: Long) {
        args.putLong("market_goods_tab_fragment_id", fragmentId)
    }
}
