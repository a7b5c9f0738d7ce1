package com.netease.buff.core.network

import api.BaseResponse
import android.os.SystemClock
import app.endpoints.BroadcastMessenger
import com.netease.buff.core.CoreSingleton
import com.netease.buff.core.model.config.PromptTextConfig
import features.AppFeatureFlags
import app.endpoints.VolleyQueueHolder
import com.android.volley.Header
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.model.config.SecondaryConfirmation
import http.NameValuePair
import kotlinx.coroutines.suspendCancellableCoroutine
import qt.Environment
import ui.dialog.FormEncoder
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume

/**
 * Base of the app's API calls. A subclass names the method, the URL, its query parameters and
 * its body; `execute()` (or one of its other names) sends it and suspends until a
 * [ValidatedResult]: [OkResult] for an "OK" answer, else a [MessageResult].
 *
 * Every request carries the session cookie. Answers with error codes the app handles everywhere
 * (Steam binding, real name, trade URL, ...) are sent to [BroadcastMessenger]; a server request
 * to confirm shows a dialog and sends the request again with the headers the user chose.
 *
 * Callers name the constructor arguments in several ways: `method`/`requestMethod`,
 * `url`/`endpoint`/`endPoint`/`suffixUrl`, `params`/`urlParams`/`parameters`/`requestData` and
 * the body as `postContent`/`body`/`data`/`postBody`/`formData`/`postData`/`bodyParams`/`payload`;
 * the Steam account as `steamIdOverride`/`steamId`/`specialSteamId`/`accountKey`/`bindingKey`/...
 * The first one given is used.
 */
abstract class ApiRequest<T : BaseResponse>(
    method: Int = Method.GET,
    url: String? = null,
    params: Array<NameValuePair>? = null,
    postContent: ByteArray? = null,
    private val eraseMessageFieldWhenHandledGlobally: Boolean = true,
    steamIdOverride: String? = null,
    requestMethod: Int? = null,
    endpoint: String? = null,
    endPoint: String? = null,
    suffixUrl: String? = null,
    urlParams: Array<NameValuePair>? = null,
    parameters: Array<NameValuePair>? = null,
    requestData: Array<NameValuePair>? = null,
    body: Any? = null,
    data: Any? = null,
    postBody: Any? = null,
    formData: Any? = null,
    postData: Any? = null,
    bodyParams: Any? = null,
    payload: Any? = null,
    steamId: String? = null,
    specialSteamId: String? = null,
    accountKey: String? = null,
    bindingKey: String? = null,
    doNotDealWithCookies: String? = null,
    acceptSteamSessionExpiredMessageIssue: String? = null,
    private val sessionIdOverride: String? = null,
    private val confirmPromptText: Boolean = true
) : JsonRequest<T>(
    requestMethod ?: method,
    withQuery(url ?: endpoint ?: endPoint ?: suffixUrl ?: "", params ?: urlParams ?: parameters ?: requestData)
) {

    /** The server's error answer, read as an envelope only. */
    class BasicError(val response: BasicJsonResponse) : VolleyError(response.message)

    private val requestBody: ByteArray? =
        postContent ?: toBody(body ?: data ?: postBody ?: formData ?: postData ?: bodyParams ?: payload)

    /** The Steam account the call is about; global codes are reported for it. */
    val steamId: String? = steamIdOverride ?: steamId ?: specialSteamId ?: accountKey ?: bindingKey
        ?: doNotDealWithCookies ?: acceptSteamSessionExpiredMessageIssue

    /** Headers added on a re-send after a confirmation. */
    private var extraHeaders: Map<String, String> = emptyMap()

    private var retried = false

    private var listener: ValidResponseListener<T>? = null

    init {
        // Answers are cached (see cacheMaxAgeMillis) by the app, not by volley's HTTP cache.
        setShouldCache(false)
    }

    /**
     * When the request was last sent, on the elapsedRealtime clock; the times an answer counts down
     * from start there.
     */
    var startTimeMillis: Long = 0L
        private set

    /** How long an OK answer may be reused for the same call; 0 sends every time. */
    open val cacheMaxAgeMillis: Long = 0

    /** Whether app-wide handling (codes, links, prompts) applies to this answer. */
    open fun shouldHandleGlobally(response: BaseResponse): Boolean = true

    open fun shouldHandleGlobalActions(response: BaseResponse): Boolean = true

    open fun handleGlobalCode(response: BaseResponse): Boolean = true

    open fun handleGlobalCodes(response: BaseResponse): Boolean = true

    open fun checkResponse(response: BaseResponse): Boolean = true

    open fun shouldHandleResponse(response: BaseResponse): Boolean = true

    open fun acceptResponse(response: BaseResponse): Boolean = true

    open fun isResponseValid(response: BaseResponse): Boolean = true

    /** Whether each answer's text goes to the log. */
    var logResponse: Boolean = false

    /** Whether volley may keep the answer in its HTTP cache (see [parse]). */
    var isCacheable: Boolean
        get() = shouldCache()
        set(value) {
            setShouldCache(value)
        }

    /** Shows the prompt the server asks for; every screen shows it (see BuffActivity). */
    open fun handleConfirmEntry(confirmEntry: PromptTextConfig) {
        BroadcastMessenger.sendEntryPrompt(confirmEntry)
    }

    /** Whether a "CSRF Verification Error" answer is sent once more. */
    open fun shouldRetry(response: BaseResponse): Boolean = true

    /** Called with each OK answer, before the caller gets it. */
    open fun onValidAfterEnqueueSync(data: T) {}

    open fun onSuccess(data: T) {}

    open fun onDataReceived(data: T) {}

    open fun handleData(data: T) {}

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        val cookie = Environment.cookieFor(sessionIdOverride)
        if (cookie.isNotEmpty()) {
            headers["Cookie"] = cookie
        }
        headers.putAll(extraHeaders)
        return headers
    }

    override fun getBody(): ByteArray? = requestBody

    override fun getBodyContentType(): String = "application/json; charset=utf-8"

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        val text = bodyText(response)
        if (logResponse) {
            CoreSingleton.log(text)
        }
        val parsed = parseResponse(text)
        if (parsed == null || parsed.code != "OK") {
            // An error answer is the server's error even where it also reads as T (a T without
            // required data): read the envelope alone.
            val envelope = FormEncoder.fromJson(text, BasicJsonResponse::class.java)
            if (envelope != null && envelope.code != "OK") {
                handleGlobally(envelope)
                return Response.error(BasicError(envelope))
            }
            return Response.error(JsonRequest.ServerDataError(text))
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response))
    }

    /** Whether this request is silent; a silent request leaves its failures to the caller: no code, link or prompt is handled globally. */
    private var isSilent: Boolean = false

    /** Whether the server's prompt (its notice dialog) is left unshown for this request. */
    var disableNoticeDialog: Boolean = false

    /** Makes this request silent or not. */
    fun setSilent(silent: Boolean) {
        isSilent = silent
    }

    /**
     * Fills in the text for a bare error code, and hands the codes, links and prompts the whole
     * app deals with to [BroadcastMessenger].
     */
    fun handleGlobally(response: BaseResponse) {
        if (response.code != "OK" && response.msg == null && response.error == null) {
            response.msg = BroadcastMessenger.getErrorMessage(response.code)
        }
        if (isSilent) return
        if (!(shouldHandleGlobally(response) && shouldHandleGlobalActions(response) && handleGlobalCode(response)
                    && handleGlobalCodes(response) && checkResponse(response) && shouldHandleResponse(response)
                    && acceptResponse(response) && isResponseValid(response))) {
            return
        }
        val target = response.target
        val prompt = response.confirmEntry
        if (response.code in GLOBAL_CODES) {
            BroadcastMessenger.sendCode(response.code, response.message, steamId)
            response.handledGlobally = true
        } else if (!target.isNullOrBlank()) {
            BroadcastMessenger.sendLink(response.message, target)
            response.handledGlobally = true
        } else if (prompt != null && confirmPromptText && !disableNoticeDialog) {
            handleConfirmEntry(prompt)
            response.handledGlobally = true
        }
        if (response.handledGlobally && eraseMessageFieldWhenHandledGlobally) {
            response.msg = ""
            response.error = null
        }
    }

    override fun deliverResponse(response: T?) {
        notifyIfLoginRequired(response)
        val confirmation = response?.secondaryConfirmation
        val presenter = secondaryConfirmationPresenter
        if (confirmation != null && presenter != null) {
            presenter(confirmation) { headers ->
                if (headers != null) resend(headers) else listener?.onResponse(response)
            }
            return
        }
        if (response != null && response.code == CSRF_ERROR && !retried && shouldRetry(response)) {
            retried = true
            resend(extraHeaders)
            return
        }
        listener?.onResponse(response)
    }

    override fun deliverError(error: VolleyError) {
        val response = (error as? BasicError)?.response
        notifyIfLoginRequired(response)
        if (response != null && response.code == CSRF_ERROR && !retried && shouldRetry(response)) {
            retried = true
            resend(extraHeaders)
            return
        }
        listener?.onErrorResponse(error)
    }

    /** A "Login Required" answer tells the screens that follow the profile (see BuffActivity). */
    private fun notifyIfLoginRequired(response: BaseResponse?) {
        if (response?.code == LOGIN_REQUIRED) {
            AppFeatureFlags.notifyLoginRequired()
        }
    }

    /** Sends this same call again with [headers] added. */
    private fun resend(headers: Map<String, String>) {
        extraHeaders = headers
        VolleyQueueHolder.addRequest(this)
    }

    /**
     * Sends the call and waits for its result. An OK answer younger than [cacheMaxAgeMillis] is
     * reused instead.
     */
    suspend fun execute(cacheMaxAgeMillis: Long = this.cacheMaxAgeMillis): ValidatedResult<T> {
        val key = cacheKey()
        if (cacheMaxAgeMillis > 0) {
            val hit = cache[key]
            if (hit != null && System.currentTimeMillis() - hit.first <= cacheMaxAgeMillis) {
                @Suppress("UNCHECKED_CAST")
                return OkResult(hit.second as T)
            }
        }
        startTimeMillis = SystemClock.elapsedRealtime()
        val result = suspendCancellableCoroutine<ValidatedResult<T>> { cont ->
            listener = ResultListener { if (cont.isActive) cont.resume(it) }
            cont.invokeOnCancellation { cancel() }
            VolleyQueueHolder.addRequest(this)
        }
        if (result is OkResult) {
            onValidAfterEnqueueSync(result.data)
            onSuccess(result.data)
            onDataReceived(result.data)
            handleData(result.data)
            if (cacheMaxAgeMillis > 0) {
                cache[key] = System.currentTimeMillis() to result.data
            }
        }
        return result
    }

    /** Sends the call; [onOK] gets an OK answer's response, [onMessageResult] any other outcome. */
    suspend fun execute(onMessageResult: (MessageResult<T>) -> Unit, onOK: (T) -> Unit) {
        when (val result = execute()) {
            is OkResult -> onOK(result.data)
            is MessageResult -> onMessageResult(result)
        }
    }

    suspend fun startAndAwait(onMessageResult: (MessageResult<T>) -> Unit, onOK: (T) -> Unit) = execute(onMessageResult, onOK)

    suspend fun executeWithCallbacks(onMessageResult: (MessageResult<T>) -> Unit, onOk: (T) -> Unit) = execute(onMessageResult, onOk)

    suspend fun call(onFailure: (MessageResult<T>) -> Unit, onSuccess: (T) -> Unit) = execute(onFailure, onSuccess)

    // The other names callers send a request by.
    suspend fun fetch(cacheMaxAgeMillis: Long = this.cacheMaxAgeMillis): ValidatedResult<T> = execute(cacheMaxAgeMillis)
    suspend fun prefetch(cacheMaxAgeMillis: Long = this.cacheMaxAgeMillis): ValidatedResult<T> = execute(cacheMaxAgeMillis)
    suspend fun seed(): ValidatedResult<T> = execute()
    suspend fun fetchResult(cacheMaxAgeMillis: Long = this.cacheMaxAgeMillis): ValidatedResult<T> = execute(cacheMaxAgeMillis)
    suspend fun call(): ValidatedResult<T> = execute()
    suspend fun send(): ValidatedResult<T> = execute()
    suspend fun getValidatedResult(): ValidatedResult<T> = execute()
    suspend fun getValidatedResponse(): ValidatedResult<T> = execute()
    suspend fun executeValidated(): ValidatedResult<T> = execute()
    suspend fun getResult(): ValidatedResult<T> = execute()
    suspend fun await(): ValidatedResult<T> = execute()
    suspend fun awaitResult(): ValidatedResult<T> = execute()
    suspend fun awaitResponse(): ValidatedResult<T> = execute()
    suspend fun awaitWithValidation(): ValidatedResult<T> = execute()
    suspend fun obtainResponse(): ValidatedResult<T> = execute()
    suspend fun load(): ValidatedResult<T> = execute()

    /** Sends the call; [onResponse] gets an OK answer's response, and any other outcome is left. */
    suspend fun executeSuspend(onResponse: (T) -> Unit) {
        (execute() as? OkResult)?.let { onResponse(it.data) }
    }

    private fun cacheKey(): String =
        "$method $url ${sessionIdOverride ?: Environment.sessionIdProvider()} ${requestBody?.let { String(it) }}"

    /** Turns each way of reporting an outcome into the matching [ValidatedResult]. */
    private class ResultListener<T : BaseResponse>(val done: (ValidatedResult<T>) -> Unit) : ValidResponseListener<T>() {
        override fun onBusinessError(code: String, reason: String, handledGlobally: Boolean, response: BasicJsonResponse) =
            done(MessageResult.BusinessError(code, reason, handledGlobally, response))

        override fun onNetworkError(reason: String, error: VolleyError) = done(MessageResult.NetworkError(reason, error))

        override fun onExpectedError(response: T) = done(MessageResult.ExpectedError(response.message, response))

        override fun onNullResponse(response: T?) =
            done(MessageResult.NullResponse(response?.message ?: BroadcastMessenger.defaultErrorText, response))

        override fun onNotOkResponse(response: T) = done(MessageResult.NotOkResponse(response.message, response))

        override fun onSuccessResponse(response: T) = done(OkResult(response))
    }

    companion object {
        private const val CSRF_ERROR = "CSRF Verification Error"

        /** The codes every screen reacts to (see BuffActivity's message receiver). */
        const val LOGIN_REQUIRED = "Login Required"

        val GLOBAL_CODES = setOf(
            "Backpack Is Private",
            "Steam Trade Hold Duration Invalid",
            "Steam Binding Required",
            "Steam API Key Not Set",
            "Steam API Key Invalid",
            "Email Not Set",
            "Steam Trade URL Invalid",
            "Steam Trade URL Failure",
            "Steam Trade URL Binding Required",
            "Steam Trade Limit",
            "Realname Required"
        )

        private val cache = ConcurrentHashMap<String, Pair<Long, BaseResponse>>()

        /** Forgets every kept answer. */
        fun clearCache() {
            cache.clear()
        }

        /**
         * Shows the server's confirmation and reports the user's choice: the headers to send the
         * request again with, or null to go on with the answer as it is. The Application sets it.
         */
        @Volatile
        var secondaryConfirmationPresenter: ((SecondaryConfirmation, (Map<String, String>?) -> Unit) -> Unit)? = null

        /** [response] with its HTTP cache lifetime set to [cacheSeconds]. */
        fun parse(response: NetworkResponse, cacheSeconds: Int): NetworkResponse {
            val headers = (response.allHeaders ?: emptyList()).filterNot { it.name.equals("Cache-Control", true) } +
                Header("Cache-Control", "max-age=$cacheSeconds")
            return NetworkResponse(response.statusCode, response.data, response.notModified, response.networkTimeMs, headers)
        }

        /** [url] with [params] appended as its query. */
        fun withQuery(url: String, params: Array<NameValuePair>?): String {
            if (params.isNullOrEmpty()) return url
            val query = params.joinToString("&") {
                URLEncoder.encode(it.name, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
            }
            return url + (if ('?' in url) "&" else "?") + query
        }

        /** A body given as bytes, text, or a value written as JSON. */
        fun toBody(value: Any?): ByteArray? = when (value) {
            null -> null
            is ByteArray -> value
            is String -> value.toByteArray()
            else -> FormEncoder.encode(value).toByteArray()
        }
    }
}
