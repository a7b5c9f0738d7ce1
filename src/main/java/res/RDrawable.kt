package res

import com.netease.buff.R

/**
 * Drawables under the names the code reads them by, joined to the one app `R`.
 */
object RDrawable {
    const val ic_more = R.drawable.ic_more
    const val ic_refresh = R.drawable.ic_refresh
    const val wallet_log_refresh = R.drawable.wallet_log_refresh
}
