package res

import com.netease.buff.R

/**
 * Dimensions under the names the code reads them by, joined to the one app `R`.
 */
object DimenR {
    const val finishButtonPadding = R.dimen.finish_button_padding
}
