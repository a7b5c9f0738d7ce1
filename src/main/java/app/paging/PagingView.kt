/*
 * Contract a paging screen offers its loader: a coroutine scope, a context, loading toggles,
 * result messages, item refreshes and selection counts.
 */
package app.paging

import android.content.Context
import com.netease.buff.core.network.MessageResult
import kotlinx.coroutines.CoroutineScope
import api.BaseResponse

interface PagingView {

    val scope: CoroutineScope

    val context: Context

    fun showLoading()

    fun onMessageResult(messageResult: MessageResult<out BaseResponse>)

    fun hideLoading()

    fun notifyItemChanged(dataPosition: Int)

    fun updateSelection(selected: Int, total: Int)

}
