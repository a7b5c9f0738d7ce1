package web.bridge

import callback.ApiCallbacks
import client.ApiClient

internal object ApiClientHolder {
    val client: ApiClient by lazy {
        ApiClient(EmptyApiCallbacks())
    }

    // Relies entirely on the default callback behaviour.
    private class EmptyApiCallbacks : ApiCallbacks
}
