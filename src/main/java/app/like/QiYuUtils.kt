/*
 * Connects the app's user and language settings to the QiYu customer service chat.
 * startQiYuIfNeeded opens the chat launcher only when the incoming intent is a QiYu notification
 * and a launch intent could be built, and it returns whether the launcher was started. updateUser
 * logs in to QiYu with the user's profile and a retriever that fetches account credentials for the
 * session id, or logs out when the user or session is missing. The language helpers map the app's
 * language choice onto QiYu's settings.
 */
package app.like

import android.content.Context
import android.content.Intent
import app.endpoints.OkResult
import app.calrovel.LanguageSetting
import app.calrovel.QiYu
import app.calrovel.QiYuAccount
import app.userCenter.request.QiYuAccountRequest
import com.netease.buff.R
import com.netease.buff.account.model.User
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.qiyukf.QiYuAccountRetrievalException
import com.netease.buff.userCenter.qiyu.QiYuLauncherActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

object QiYuUtils {
    fun startQiYuIfNeeded(launchable: ActivityLaunchable, intent: Intent, requestCode: Int): Boolean {
        if (QiYu.isQiyuNotification(intent)) {
            val launchIntent = buildLaunchIntent(launchable.launchableContext, launchable.launchableContext.getString(R.string.customService))
            return if (launchIntent != null) {
                launchable.startLaunchableActivity(launchIntent, requestCode)
                true
            } else false
        } else return false
    }


    /**
     * A null title falls back to the customService string, and a missing logged-in user is passed
     * on as a null id.
     */
    fun buildLaunchIntent(context: Context, title: String?): Intent? {
        return QiYuLauncherActivity.createIntent(context, title ?: context.resources.getString(R.string.customService), PersistentConfig.user?.id)
    }

    /**
     * A MessageResult becomes a failure carrying its response code and message. An OkResult's
     * account id and data become the QiYuAccount.
     */
    private suspend fun fetchQiYuInfo(sid: String): Result<QiYuAccount> {
        return when (val result = QiYuAccountRequest(sid, true).getValidatedResult()) {
            is MessageResult -> Result.failure(QiYuAccountRetrievalException(result.responseCode, result.message))
            is OkResult -> Result.success(result.data.account.let { QiYuAccount(it.id, it.data) })
        }
    }

    val languageState get() = QiYu.unreadStateFlow

    fun showLanguageSettings(context: Context) {
        QiYu.showLanguage(context, R.drawable.ic_language)
    }

    fun setLanguage(lang : TagDisplayConfig.Language) {
        QiYu.setLanguage(mapLanguage(lang))
    }

    private fun mapLanguage(lang: TagDisplayConfig.Language) :LanguageSetting{
        return when(lang) {
            TagDisplayConfig.Language.ENGLISH -> LanguageSetting.ENGLISH
            TagDisplayConfig.Language.CHINESE -> LanguageSetting.CHINESE
            TagDisplayConfig.Language.ESPANIA -> LanguageSetting.ESPANIA
            TagDisplayConfig.Language.PORTUGEE -> LanguageSetting.PORTUGEE
            TagDisplayConfig.Language.RUSSIAN -> LanguageSetting.RUSSIAN
        }
    }

    fun updateUser(user: User?, sid: String?) {
        // A blank session id counts as no session, so QiYu is logged out.
        if (user == null || sid == null || sid.isBlank()) {
            QiYu.logout()
        } else {
            QiYu.login(
                uid = user.id,
                authInfoRetriever = {
                    fetchQiYuInfo(sid)
                },
                mobile = user.mobile,
                avatar = user.avatar ?: "https://files.example/file/default-avatar",
                name = user.nickname,
            )
        }
    }
}
