package app.endpoints

import app.models.BaseResponse
import com.netease.buff.core.network.ValidatedResult

data class OkResult<out T: BaseResponse>(val data: T) : ValidatedResult<T>() {

    /**
     * Prints "OK(data=...)" instead of the data class default "OkResult(data=...)".
     */
    override fun toString() = "OK(data=$data)"
}
