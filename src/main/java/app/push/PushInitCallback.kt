/*
 * Receives the outcome of push setup: success, or failure with an optional reason.
 */
package app.push

interface PushInitCallback {
    fun onInitFailed(reason: String?)
    fun onInitSuccess()
}
