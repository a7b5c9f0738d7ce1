/*
 * Asks the server, with a GET to the preview URL, whether a topic post can be published, and
 * reports the answer through callbacks. performCheck launches a coroutine in the caller's scope
 * and runs the request on a background context. It then calls onSuccess for an OkResult, or
 * onFailed with the handledGlobally flag and the message for a MessageResult.
 */
package topic.request

import account.topic.api.TopicUrls
import app.endpoints.OkResult
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import coroutine.withBackgroundContext
import coroutine.launchCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class TopicPostPublishPreviewRequest : ApiRequest<BasicJsonResponse>(
    method = Method.GET,
    url = TopicUrls.createPreviewUrl()
) {
    companion object {
        fun performCheck(scope: CoroutineScope, onSuccess: () -> Unit, onFailed: (Boolean, String) -> Unit): Job {
            return scope.launchCoroutine {
                val result = withBackgroundContext {
                    TopicPostPublishPreviewRequest().awaitResult()
                }
                // A result matching neither branch invokes no callback.
                when (result) {
                    is OkResult<*> -> {
                        onSuccess()
                    }
                    is MessageResult<*> -> {
                        onFailed(result.handledGlobally, result.message)
                    }
                }
            }
        }
    }
}
