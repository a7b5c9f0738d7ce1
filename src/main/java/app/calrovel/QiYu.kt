/*
 * Keeps the customer-service SDK's logged-in user in step with the app's user, and opens its
 * service screens. updateUser, which login and logout call, puts a user or null into a conflated
 * channel. A single main-thread daemon started by init reads that channel: it fetches the account
 * with backoff, passes the info to Unicorn.setUserInfo, and then retries, waits or drops the
 * request depending on the failure code, recording lastErrorUid and lastErrorMessage when it
 * fails. init must run first, because before it updateUser does nothing and isQiyuNotification
 * returns false.
 */
package app.calrovel

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import res.StringRes
import res.NotificationIconRes
import com.netease.buff.qiyukf.QiYuAccountRetrievalException
import com.qiyukf.nimlib.sdk.RequestCallback
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.YSFUserInfo
import com.qiyukf.unicorn.api.event.EventProcessFactory
import com.qiyukf.unicorn.api.event.SDKEvents
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.math.min
import java.util.Locale

object QiYu {
    private lateinit var applicationContext: Context
    /**
     * CONFLATED keeps only the newest pending value, so a quick login followed by logout collapses
     * into whichever request was sent last.
     */
    private val userChannel = Channel<QiyuUser?>(Channel.CONFLATED)
    private lateinit var options: YSFOptions

    private var initialized = false
    /**
     * Lazy, so the starting value is read on first access: if that happens before init it is 0,
     * and afterwards it changes only through the unread listener registered in init.
     */
    private val unreadFlow by lazy { MutableStateFlow(if (!initialized) 0 else Unicorn.getUnreadCount()) }
    val unreadStateFlow: StateFlow<Int> by lazy { unreadFlow }

    private var currentUser: QiyuUser? = null
    /**
     * currentUser changes only after setUserInfo succeeds in the daemon, so this lags behind
     * queued requests.
     */
    val currentUid: String? get() = currentUser?.buffUid
    var lastErrorUid: String? = null
        private set
    var lastErrorMessage: String? = null
        private set

    /**
     * Calls retriever up to 6 times and returns the first success, or any failure whose
     * QiYuAccountRetrievalException errorCode is "Action Forbidden". After every other failure it
     * waits and grows the wait by 1.5x: 2000, 3000, 4500, 6750, 10125, then 15187 ms. The last
     * wait also runs after the sixth failure, about 41.5 s in all.
     */
    private suspend fun retrieveUserAccount(buffUid: String, retriever: suspend () -> Result<QiYuAccount?>): Result<QiYuAccount?> {
        var retryIntervalMs = 2000L
        var lastResult: Result<QiYuAccount?>? = null
        val retryIntervalBeta = 1.5f
        val retryTimes = 6
        for (i in 0 until retryTimes) {
            val result = retriever()
            result.onFailure {
                lastErrorUid = buffUid
                lastErrorMessage = it.message ?: ""
                if ((it as? QiYuAccountRetrievalException)?.errorCode == "Action Forbidden") {
                    return result
                }
            }.onSuccess {
                return result
            }
            lastResult = result
            delay(retryIntervalMs)
            retryIntervalMs = (retryIntervalMs * retryIntervalBeta).toLong()
        }
        // Not null here, since each of the 6 rounds either returns or sets lastResult.
        return lastResult!!
    }

    private fun buildUserInfo(user: QiyuUser, qiyuUid: String, token: String) = YSFUserInfo().apply {
        this.userId = qiyuUid; this.authToken = token; this.data = user.crmParamsJson
    }

    @OptIn(InternalCoroutinesApi::class)
    private fun startUserUpdateDaemon() {
        val updateTimeoutMs = 15000L
        // Local to the daemon coroutine and set only on a successful update, so it tells whether
        // the SDK currently holds a user.
        var lastUser: QiyuUser? = null

        GlobalScope.launch(Dispatchers.Main) {
            while (true) {
                var user = userChannel.receive()
                // Switching users: log out first, the new user is handled on the next round
                if (lastUser != null && user != null) {
                    // Puts the new user back and handles null (logout) in this round. Because the
                    // channel is conflated, a newer request sent in the meantime replaces it.
                    userChannel.send(user)
                    user = null
                }
                val requestInfo = if (user != null) {
                    val accountResult = retrieveUserAccount(user.buffUid, user.qiYuAccountRetriever)
                    // A failed account fetch drops the request. Since currentUid is unchanged, a
                    // later updateUser with the same uid is still sent.
                    if (!accountResult.isSuccess) continue
                    val account = accountResult.getOrNull()!!
                    user.qiYuUid = account.qiYuUid
                    user.token = account.token
                    buildUserInfo(user, account.qiYuUid, account.token)
                } else null
                // Each request gets a 60 s window of setUserInfo attempts. Waits double from 2000
                // ms up to a cap of 20000 ms.
                var retryIntervalMs = 2000L
                val giveupTimestampMs = SystemClock.elapsedRealtime() + 60000L
                val retryIntervalBeta = 2f
                val retryIntervalMaxMs = 20000L
                while (SystemClock.elapsedRealtime() < giveupTimestampMs) {
                    // Turns the SDK callback into a suspension. tryResume returns null once the
                    // continuation has resumed or been cancelled, so only the first callback
                    // counts.
                    val (result, failureCode) = suspendCancellableCoroutine<Pair<Boolean?, Int?>> { continuation ->
                        Unicorn.setUserInfo(requestInfo, object : RequestCallback<Void> {
                            override fun onSuccess(param: Void?) {
                                continuation.tryResume(true to null)?.let { continuation.completeResume(it) }
                            }
                            override fun onFailed(code: Int) {
                                // Code 702 also queues a logout, which the loop handles next.
                                if (code == 702) userChannel.trySend(null)
                                // true: updated, false: permanent failure, null: temporary failure
                                when (code.toShort()) {
                                    310.toShort(), 403.toShort() -> false
                                    (-1).toShort(), 408.toShort(), 415.toShort(), 703.toShort(), 1003.toShort() -> null
                                    315.toShort(), 414.toShort(), 701.toShort(), 702.toShort(), 1001.toShort(), 1002.toShort(), 1004.toShort() -> false
                                    else -> false
                                }.run { continuation.tryResume(this to code)?.let { continuation.completeResume(it) } }
                            }
                            override fun onException(exception: Throwable) { onFailed(-1) }
                        })
                    }
                    // The message reads as the localized failure text followed by the code in
                    // brackets, for example "... (-1)" when onException fired.
                    if (result != true) { lastErrorUid = user?.buffUid; lastErrorMessage =  "${applicationContext.getString(StringRes.userInfoUpdateFailed)} ($failureCode)"  }
                    when (result) {
                        true -> { // success
                            // On logout user is null, which clears the right-hand avatar.
                            options.uiCustomization?.rightAvatar = user?.avatar
                            lastUser = user
                            currentUser = user
                            if (user == null) {
                                // After a logout, waits 1.5 s before reading the next request.
                                delay(1500L)
                            }
                            break
                        }
                        false -> { // permanent failure
                            // A permanent failure waits 15 s and then drops the request without
                            // queuing it again.
                            delay(updateTimeoutMs)
                            break
                        }
                        null -> { // temporary failure
                            // Trace, ignoring call time: attempts at 0, 2, 6, 14, 30 and 50 s. At
                            // 50 s, 50 + 20 > 60, so this branch runs instead of a further wait.
                            if (SystemClock.elapsedRealtime() + retryIntervalMaxMs > giveupTimestampMs) {
                                // Near the deadline: prefer a newly queued user, else queue this one again
                                val pending = userChannel.tryReceive()
                                // Success means a request is pending, even a null one. It is sent
                                // back so the outer loop takes it next, and this one is dropped.
                                if (pending.isSuccess) {
                                    userChannel.trySend(pending.getOrNull())
                                    break
                                }
                                delay(retryIntervalMs)
                                // Queues the same user, or null, again so it starts over with a
                                // fresh 60 s window and a new account fetch.
                                userChannel.trySend(user)
                                break
                            }
                            delay(retryIntervalMs)
                            retryIntervalMs = min(retryIntervalMaxMs, (retryIntervalMs * retryIntervalBeta).toLong())
                        }
                    }
                }
            }
        }
    }

    fun login(
        uid: String,
        authInfoRetriever: suspend () -> Result<QiYuAccount>,
        name: String,
        avatar: String,
        mobile: String?
    ) {
        updateUser(QiyuUser(uid, authInfoRetriever, name, avatar, mobile))
    }

    fun updateUser(qiyuUser: QiyuUser?) {
        if (!initialized) return
        GlobalScope.launch(Dispatchers.Main) {
            // Sends nothing when the uid equals currentUid; null equals null, so logging out while
            // already logged out is skipped.
            if (qiyuUser?.buffUid != currentUid) {
                userChannel.send(qiyuUser)
            }
        }
    }

    /**
     * Builds the SDK options. init keeps them so the daemon can later set
     * uiCustomization.rightAvatar.
     */
    private fun buildOptions(context: Context, leftBackIcon: Int) = YSFOptions().apply {
        statusBarNotificationConfig = StatusBarNotificationConfig().apply {
            notificationSmallIconId = NotificationIconRes.smallIcon
        }

        gifImageLoader = GlideGifImageLoader(context)

        // Turn off logging
        logSwitch = false

        autoTrackUser = false

        uiCustomization = UICustomization().apply {
            titleBackBtnIconResId = leftBackIcon
            hideKeyboardOnEnterConsult = true
        }

        isPullMessageFromServer = true
        pullMessageCount = 100

        sdkEvents = SDKEvents().also {
            it.eventProcessFactory = EventProcessFactory { eventType ->
                when (eventType) {
                    // Only event type 5 gets a handler; every other type gets null.
                    5 -> PermissionEventHandler()
                    else -> null
                }
            }
        }
    }

    fun init(context: Context, upArrowResId: Int) {
        // Stored before the daemon starts, because its failure message reads a string from it.
        applicationContext = context.applicationContext
        options = buildOptions(applicationContext, upArrowResId)
        Unicorn.init(context, context.getString(StringRes.appKey), options, GlideImageLoader(applicationContext))
        // Set before the listener and daemon, so unreadFlow, if first created now, starts from
        // Unicorn.getUnreadCount().
        initialized = true
        startUserUpdateDaemon()
        // Emits from a fresh coroutine for each change; the StateFlow keeps only the latest count.
        Unicorn.addUnreadCountChangeListener({ GlobalScope.launch { unreadFlow.emit(it) } }, true)
    }

    fun logout() {
        updateUser(null)
    }

    private fun buildConsultSource(title: String?, vipLevel: Int?): ConsultSource {
        // vipLevel is set only when non-null; otherwise the ConsultSource keeps whatever value it
        // was built with.
        val consultSource = ConsultSource(null, title, null)
        vipLevel?.let {
            consultSource.vipLevel = it
        }
        return consultSource
    }

    private fun buildServiceIntent(context: Context, title: String?, source: ConsultSource?): Intent {
        return Intent().apply {
            putExtra("source", source)
            putExtra("title", title)
            setClass(context, ServiceMessageActivity::class.java)
            // A null source counts as not forbidding, so CLEAR_TOP is added.
            if (source?.forbidUseCleanTopStart != true) {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
            // Android.
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    fun buildServiceIntentWithVip(context: Context, title: String?, vipLevel: Int?): Intent {
        return buildServiceIntent(context, title, buildConsultSource(title, vipLevel))
    }

    fun setLanguage(language: LanguageSetting) {
        Unicorn.setLocalLanguage(language.languageCode, language.countryCode)
    }

    /**
     * Lets the user pick the language of the service screens from a list (each language named in
     * itself), headed by [iconRes].
     */
    fun showLanguage(context: Context, iconRes: Int) {
        // names is built from languages in the same order, so the tapped index which selects the
        // matching LanguageSetting.
        val languages = LanguageSetting.values()
        val names = languages.map { Locale(it.languageCode, it.countryCode).let { locale -> locale.getDisplayName(locale) } }
        AlertDialog.Builder(context)
            .setIcon(iconRes)
            .setItems(names.toTypedArray()) { dialog, which ->
                setLanguage(languages[which])
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Before init this is always false; afterwards it checks only whether the intent has the SDK's
     * notify-content extra.
     */
    fun isQiyuNotification(intent: Intent) = if (!initialized) false else
        intent.hasExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT")
}
