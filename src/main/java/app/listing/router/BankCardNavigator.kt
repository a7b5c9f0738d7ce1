/*
 * Builds intents for the bank-card screens. Each target activity is named by a class-name string,
 * and its arguments go in as one Serializable extra under "_arg". The bind-card intent chooses
 * between two activities at call time from UserInfoConfigStore.isEjzbEnabled. startBindBankCard
 * wraps that intent for an ActivityLaunchable.
 */
package app.listing.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.netease.buff.core.CoreSettings
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.userinfo.config.UserInfoConfigStore
import java.io.Serializable

object BankCardNavigator {
    /**
     * These arguments travel as one Serializable extra, so every field type has to stay
     * serializable for the intent to be delivered.
     */
    data class BindBankCardArgs(
        val mode: BankCardBindMode,
        val allowOtherVerificationMethods: Boolean,
        val originatingScene: String?,
        val descriptionUrl: String?,
        val amount: String?,
        val bankId: String?
    ) : Serializable

    data class BindCardResultArgs(
        val epayCardId: String? = null,
        val cardId: String? = null
    ) : Serializable

    fun createAlipayWithholdIntent(context: Context): Intent {
        return Intent().apply {
            setComponent(ComponentName(context, "com.netease.buff.bank_card.ui.AlipayWithholdActivity"))
            putExtra("_arg", CoreSettings.Empty)
        }
    }

    fun createBindBankCardIntent(
        context: Context,
        mode: BankCardBindMode = BankCardBindMode.BIND_NEW_CARD,
        allowOtherVerificationMethods: Boolean = false,
        originatingScene: String? = null,
        descriptionUrl: String? = null,
        amount: String? = null,
        bankId: String? = null
    ): Intent {
        // The flag is read on every call, so a change to it affects the next intent that is built,
        // not intents already created.
        val activityName = if (UserInfoConfigStore.isEjzbEnabled) {
            "com.netease.buff.bank_card.ui.BankCardBindEjzbActivity"
        } else {
            "com.netease.buff.bank_card.ui.BankCardBindActivity"
        }
        return Intent().apply {
            setComponent(ComponentName(context, activityName))
            putExtra("_arg", BindBankCardArgs(mode, allowOtherVerificationMethods, originatingScene, descriptionUrl, amount, bankId))
        }
    }

    fun startBindBankCard(launchable: ActivityLaunchable, mode: BankCardBindMode = BankCardBindMode.BIND_NEW_CARD, allowOtherVerificationMethods: Boolean = false, requestCode: Int? = null) {
        // Only mode and the verification flag are passed on, so scene, description URL, amount and
        // bank id stay null on this path.
        launchable.startLaunchableActivity(createBindBankCardIntent(launchable.launchableContext, mode, allowOtherVerificationMethods), requestCode)
    }
}
