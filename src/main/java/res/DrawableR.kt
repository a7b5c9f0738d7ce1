package res

import com.netease.buff.R

/**
 * Drawables under the names the code reads them by, joined to the one app `R`.
 */
object DrawableR {
    const val finishButtonBackground = R.drawable.finish_button_background
}
