package util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.netease.buff.R
import com.netease.buff.core.model.config.BoosterConfig
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.userCenter.steam.SteamAcceleratorActivity
import qe.AppSession

/**
 * The prompts that help when Steam pages fail to load or act (logins, trade offers), and the way
 * to the Steam accelerator they point to. The texts come from the booster part of the app config.
 */
object SteamPromptHelper {

    private val boosterConfig: BoosterConfig?
        get() = AppSession.appConfig.appDataConfig.boosterConfig

    /** Whether the config has Steam-access prompts. */
    val isEnabled: Boolean
        get() = boosterConfig != null

    /** Whether the accelerator is offered (switched on in the config, with its prompts). */
    val boosterAvailable: Boolean
        get() = AppSession.appConfig.appDataConfig.newBoosterEnabled && boosterConfig != null

    /**
     * Opens the accelerator screen; [autoStart] starts it at once, [restartIfStarted] restarts a
     * running one.
     */
    fun show(context: Context, autoStart: Boolean = false, restartIfStarted: Boolean = false) {
        val intent = SteamAcceleratorActivity.createIntent(context, autoStart, restartIfStarted)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** The prompt to start the accelerator before a Steam login, with a cool-down of [countdown] s. */
    fun boosterLoginPrompt(context: Context, countdown: Long, withCancel: Boolean): PromptTextConfig? =
        boosterConfig?.boostPrompt?.withCountdown(countdown)?.withCancel(context, withCancel)

    /** The prompt to start the accelerator before a trade offer, with a cool-down of [countdown] s. */
    fun boosterTradeOfferPrompt(context: Context, countdown: Long, withCancel: Boolean): PromptTextConfig? =
        boosterConfig?.boostForTradeOffer?.withCountdown(countdown)?.withCancel(context, withCancel)

    /** The prompt for a Steam login that fails, with a cool-down of [countdown] s. */
    fun loginPrompt(context: Context, countdown: Long): PromptTextConfig? =
        boosterConfig?.boostPrompt?.withCountdown(countdown)

    /** The prompt for a trade offer page that fails, with a cool-down of [countdown] s. */
    fun tradeOfferPrompt(context: Context, countdown: Long): PromptTextConfig? =
        boosterConfig?.boostForTradeOffer?.withCountdown(countdown)

    private fun PromptTextConfig.withCountdown(countdown: Long): PromptTextConfig = copy(countdown = countdown)

    /** With [withCancel], a prompt without a cancel button gets one (to go on without the accelerator). */
    private fun PromptTextConfig.withCancel(context: Context, withCancel: Boolean): PromptTextConfig =
        if (withCancel && buttonCancel.isBlank()) copy(buttonCancel = context.getString(R.string.cancel)) else this
}
