package res

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object ColorR {
    const val finishButtonText = R.color.finish_button_text
}
