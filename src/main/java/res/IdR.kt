package res

import com.netease.buff.R

/**
 * View ids under the names the code reads them by, joined to the one app `R`.
 */
object IdR {
    const val selectorFinishButton = R.id.selectorFinishButton
    const val selectorLadderView = R.id.selectorLadderView
}
