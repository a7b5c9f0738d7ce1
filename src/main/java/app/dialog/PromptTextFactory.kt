package app.dialog

import android.content.res.Resources
import com.netease.buff.R
import com.netease.buff.core.model.config.PriceHistoryConfig

/** Texts of the price chart's prompts. */
object PromptTextFactory {

    /**
     * The alert shown when the selling count is locked for the user. The launch config's
     * [PriceHistoryConfig] carries no text of its own yet, so the app's text is used.
     */
    fun alertOrNull(config: PriceHistoryConfig?, res: Resources): CharSequence? =
        res.getString(R.string.price_history_locked_message)
}
