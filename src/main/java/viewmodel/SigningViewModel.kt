package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.endpoints.OkResult
import app.listing.router.SignStatusInfo
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.directPayment.response.DirectPaymentBindResponse
import com.netease.buff.directPayment.response.DirectPaymentInfoResponse
import directpayment.DirectPaymentActionRequest
import directpayment.DirectPaymentBindRequest
import directpayment.DirectPaymentInfoRequest
import directpayment.DirectPaymentVerifyRequest
import directpayment.model.SignUrlType
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * The state of the Alipay direct payment (ZFT) page: the last loaded account info, why the page
 * was opened, and the requests of the signing flow (info, bind, verify, action).
 */
class SigningViewModel : ViewModel() {

    /** Why the page was opened; null when it was opened plainly (as in the wallet). */
    var statusInfo: SignStatusInfo? = null

    val signStatus: SignStatusInfo?
        get() = statusInfo

    /** The last successful info answer; null before the first one. */
    val infoLiveData = MutableLiveData<ValidatedResult<DirectPaymentInfoResponse>?>(null)

    /** Info reloaded in the background (after signing), for the page to show again. */
    val refreshedData = MutableLiveData<DirectPaymentInfoResponse.Data>()

    /** Whether the Alipay app was launched to sign since the page opened. */
    var launched: Boolean = false
        private set

    /** Whether the real-name form was shown to the user. */
    var realNameInputShown: Boolean = false
        private set

    /** The reload started by [refresh], awaited by [startSign]. */
    private var pendingInfo: Deferred<ValidatedResult<DirectPaymentInfoResponse>>? = null

    val data: DirectPaymentInfoResponse.Data?
        get() = (infoLiveData.value as? OkResult)?.data?.data

    val infoData: DirectPaymentInfoResponse.Data?
        get() = data

    private suspend fun fetchInfo(): ValidatedResult<DirectPaymentInfoResponse> =
        DirectPaymentInfoRequest().execute().also {
            if (it is OkResult) infoLiveData.value = it
        }

    /** Loads the account info; [onFail] gets the error, [onOk] the answer. */
    fun loadInfo(onFail: (MessageResult<DirectPaymentInfoResponse>) -> Unit, onOk: (DirectPaymentInfoResponse) -> Unit) {
        viewModelScope.launch {
            when (val result = fetchInfo()) {
                is MessageResult -> onFail(result)
                is OkResult -> onOk(result.data)
            }
        }
    }

    /** Reloads the info in the background and hands it to [refreshedData]. */
    fun refresh() {
        pendingInfo = viewModelScope.async {
            fetchInfo().also {
                if (it is OkResult) refreshedData.value = it.data.data
            }
        }
    }

    /**
     * Back from signing the [signUrlType] account: waits for the info reloaded by [refresh] (or
     * loads it), then calls [onOk] or [onFail].
     */
    fun startSign(signUrlType: SignUrlType?, onOk: () -> Unit, onFail: () -> Unit) {
        viewModelScope.launch {
            val result = (pendingInfo ?: viewModelScope.async { fetchInfo() }).await()
            if (result is OkResult) onOk() else onFail()
        }
    }

    /** Drops the finished reload, so the next [startSign] loads afresh. */
    fun dismissLoading() {
        pendingInfo = null
    }

    /** Asks the server at [signUrl] for the signing result; [onFail] gets the error, [onOk] the answer. */
    fun fetchSignInfo(signUrl: String, onFail: (MessageResult<DirectPaymentInfoResponse>) -> Unit, onOk: (DirectPaymentInfoResponse) -> Unit) {
        viewModelScope.launch {
            when (val result = DirectPaymentVerifyRequest(signUrl).execute()) {
                is MessageResult -> onFail(result)
                is OkResult -> {
                    infoLiveData.value = result
                    onOk(result.data)
                }
            }
        }
    }

    /** Asks the server at the wallet's [signUrl] for the binding result and shows it. */
    fun requestBindUrl(signUrl: String) {
        fetchSignInfo(signUrl, {}, { refreshedData.value = it.data })
    }

    fun markLaunched() {
        launched = true
    }

    /** The ZFT account is open: reloads the info so the page shows the opened account. */
    fun notifyOpenSuccess() {
        refresh()
    }

    fun onRealNameInputShown() {
        realNameInputShown = true
    }

    /**
     * Binds [alipayAccount] as the receiving account, with the identity of the loaded info and the
     * [mobile] the user typed (null when none was asked for).
     */
    fun bindAlipay(alipayAccount: String, mobile: String?): Flow<ValidatedResult<DirectPaymentBindResponse>> = flow {
        val accountInfo = data?.accountInfo
        emit(DirectPaymentBindRequest(alipayAccount, accountInfo?.idCard, accountInfo?.realname, mobile).execute())
    }

    /** Sends the account action (releasing the bound account); [onFail] gets the error. */
    suspend fun unbindAlipay(onFail: (MessageResult<BasicJsonResponse>) -> Unit, onOk: (BasicJsonResponse) -> Unit) {
        DirectPaymentActionRequest().execute(onFail, onOk)
    }
}
