/*
 * Builds explicit Intents for bank-card and real-name verification screens and launches them. Each
 * builder names its target activity by a class-name string and puts a Serializable argument under
 * the "_arg" extra. Each launch function takes the context from an ActivityLaunchable, builds the
 * matching intent and starts it, passing a request code where it has one. recommendedVerifyIntent
 * chooses between the hold-ID-card screen and identificationIntent. identificationIntent resolves
 * a cert type from CertTypeConfig.current() and hands off to the Alipay screen or to
 * BankCardNavigator's bind-card flow.
 */
package app.listing.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.PersistentConfig
import com.netease.buff.userCenter.model.CertTypeConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

object BankCardNavigator2 {

    fun alipayIdentificationIntent(context: Context, allowOtherVerificationMethods: Boolean): Intent {
        val args = AlipayIdentificationArgs(allowOtherVerificationMethods)
        val intent = Intent()
        // The target is given as a class-name string, so nothing checks it at compile time. The
        // string must match the activity's fully qualified name exactly, or the launch fails at
        // runtime.
        intent.component = ComponentName(context, "com.netease.buff.bank_card.ui.AlipayIdentificationActivity")
        // Every builder in this object uses the same "_arg" key for its argument object.
        intent.putExtra("_arg", args)
        return intent
    }
    fun ejzbUpgradeAndVerifyIntent(
        context: Context,
        realName: String? = null,
        ssn: String? = null,
        bankId: String? = null,
        bankName: String,
        cardNumber: String,
        mobile: String,
        cardId: String? = null,
        savedAuthCodeResendCD: Int = 0,
        mode: BankCardBindMode,
        originatingScene: String? = null,
    ): Intent {
        // Arguments are passed by position, so their order must match the EjzbBankCardVerifyArgs
        // constructor field for field.
        val args = EjzbBankCardVerifyArgs(realName, ssn, bankId, bankName, cardNumber, mobile, cardId, savedAuthCodeResendCD, mode, originatingScene)
        val intent = Intent()
        intent.component = ComponentName(context, "com.netease.buff.bank_card.ui.EjzbUpgradeAndVerifyActivity")
        intent.putExtra("_arg", args)
        return intent
    }
    fun ifHoldIdCardIntent(context: Context): Intent {
        val args: CoreSettings.EmptyArgs? = CoreSettings.EmptyArgs
        val intent = Intent()
        intent.component = ComponentName(context, "com.netease.buff.bank_card.ui.IfHoldIDCardActivity")
        if (args != null) {
            intent.putExtra("_arg", args)
        }
        return intent
    }

    fun realNameKycVerifyIntent(context: Context): Intent {
        val args: CoreSettings.EmptyArgs? = CoreSettings.EmptyArgs
        val intent = Intent()
        intent.component = ComponentName(context, "com.netease.buff.bank_card.ui.RealNameKycVerifyActivity")
        if (args != null) {
            intent.putExtra("_arg", args)
        }
        return intent
    }

    fun realNameManualVerifyIntent(context: Context): Intent {
        val args: CoreSettings.EmptyArgs? = CoreSettings.EmptyArgs
        val intent = Intent()
        intent.component = ComponentName(context, "com.netease.buff.bank_card.ui.RealNameManualVerifyActivity")
        if (args != null) {
            intent.putExtra("_arg", args)
        }
        return intent
    }

    /**
     * The parameters here come scene first, then type, which is the reverse of
     * identificationIntent; the call below swaps them back.
     */
    fun recommendedVerifyIntent(context: Context, recommendedCertTypeScene: CertTypeConfig.CertTypeScene? = null, recommendedCertType: CertTypeConfig.CertType? = null): Intent {
        val user = PersistentConfig.user
        // The hold-ID-card screen is chosen only for a real-name-verified user whose config lists
        // at least one hold-ID-card cert type. A null user, a null config or an empty list falls
        // through to identificationIntent.
        if (user?.isRealNameVerified() == true) {
            val certTypeConfig = CertTypeConfig.current()
            if(certTypeConfig?.holdIdCardCertTypes?.isNotEmpty() == true) {
                return ifHoldIdCardIntent(context)
            }
        }
        return identificationIntent(context, recommendedCertType, recommendedCertTypeScene)
    }

    fun identificationIntent(context: Context, recommendedCertType: CertTypeConfig.CertType? = null, recommendedCertTypeScene: CertTypeConfig.CertTypeScene? = null): Intent {
        val certTypeConfig = CertTypeConfig.current()
        // A null scene is still used as the map key, so it only matches an entry stored under
        // null.
        val sceneCertType = certTypeConfig?.sceneCertTypes?.get(recommendedCertTypeScene)
        // The explicit type wins, then the scene's type, then the config default. For example,
        // with no explicit type and a scene mapped to ALIPAY, certType is ALIPAY, provided ALIPAY is
        // supported.
        var certType = recommendedCertType ?: sceneCertType ?: CertTypeConfig.current()?.defaultCertType
        // When the config is null, this list is empty, so any resolved type is dropped and the
        // flow ends on BANK_CARD.
        val supportedTypes = CertTypeConfig.current()?.supportedCertTypes.orEmpty()
        // An unsupported type is not retried with the scene type or the default; it goes straight
        // to null. Example: explicit ALIPAY with supported [BANK_CARD] gives null, which leads to
        // bank-card binding.
        if(certType != null && !supportedTypes.contains(certType)) {
            certType = null
        }
        // Every type other than ALIPAY, including a null result, goes to bank-card binding in
        // IDENTIFICATION mode with other methods allowed.
        when(certType ?: CertTypeConfig.CertType.BANK_CARD) {
            CertTypeConfig.CertType.ALIPAY -> return alipayIdentificationIntent(context, true)
            else -> return BankCardNavigator.createBindBankCardIntent(context, BankCardBindMode.IDENTIFICATION, allowOtherVerificationMethods = true)
        }
    }

    fun launchAlipayIdentification(launchable: ActivityLaunchable, allowOtherVerificationMethods: Boolean) {
        val context = launchable.launchableContext
        launchable.startLaunchableActivity(alipayIdentificationIntent(context, allowOtherVerificationMethods), null)
    }
    fun launchEjzbUpgradeAndVerify(
        launchable: ActivityLaunchable,
        realName: String?,
        ssn: String?,
        bankId: String?,
        bankName: String,
        cardNumber: String,
        mobile: String,
        cardId: String?,
        savedAuthCodeResendCD: Int,
        mode: BankCardBindMode,
        originatingScene: String?,
        requestCode: Int?,
    ) {
        val context = launchable.launchableContext
        // The request code is forwarded unchanged to startLaunchableActivity.
        launchable.startLaunchableActivity(
                ejzbUpgradeAndVerifyIntent(
               context, realName, ssn, bankId, bankName, cardNumber, mobile, cardId, savedAuthCodeResendCD, mode,originatingScene
        ), requestCode)
    }

    fun launchRealNameKyc(launchable: ActivityLaunchable) {
        val context = launchable.launchableContext
        launchable.startLaunchableActivity(realNameKycVerifyIntent(context), null)
    }

    fun launchRealNameManual(launchable: ActivityLaunchable) {
        val context = launchable.launchableContext
        launchable.startLaunchableActivity(realNameManualVerifyIntent(context), null)
    }

    fun launchRecommendedVerify(launchable: ActivityLaunchable, requestCode: Int? = null, recommendedCertType: CertTypeConfig.CertType? = null, recommendedCertTypeScene: CertTypeConfig.CertTypeScene? = null) {
        // The !! requires a non-null launchableContext and throws NullPointerException otherwise.
        // No other launcher here asserts this.
        val context = launchable.launchableContext!!
        launchable.startLaunchableActivity(recommendedVerifyIntent(context, recommendedCertTypeScene, recommendedCertType), requestCode)
    }

    fun launchIdentification(launchable: ActivityLaunchable, requestCode: Int? = null) {
        val context = launchable.launchableContext
        // No recommended type or scene is passed, so the cert type comes only from the config
        // default, subject to the supported-types check.
        launchable.startLaunchableActivity(identificationIntent(context), requestCode)
    }

    /**
     * These are Serializable so that putExtra can store them in the Intent.
     */
    data class AlipayIdentificationArgs(
        val allowOtherVerificationMethods: Boolean,
    ): Serializable

    /**
     * The field order here is the positional order that ejzbUpgradeAndVerifyIntent relies on.
     */
    data class EjzbBankCardVerifyArgs(
        val realName: String?,
        val ssn: String?,
        val bankId: String?,
        val bankName: String,
        val cardNumber: String,
        val mobile: String,
        val cardId: String?,
        val savedAuthCodeResendCD: Int,
        val mode: BankCardBindMode,
        val originatingScene: String?
    ): Serializable
}
