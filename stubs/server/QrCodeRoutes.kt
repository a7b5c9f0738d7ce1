/*
 * Stand-in for the app's API server: the QR codes it issues (e.g. the web site's login code, which
 * logs another device in once a signed-in user of the app scans and confirms it). The app's
 * scanner asks what a scanned text stands for (parse), tells the server the user scanned a code
 * (scan), and agrees to what it asks (confirm).
 */
package server

import java.net.URI
import java.util.WeakHashMap

object QrCodeRoutes {

    /** The path of the URL a code shows: [CODE_PATH] followed by the code's id. */
    const val CODE_PATH = "/qr/"

    const val TYPE_LOGIN = "login"

    const val ISSUED = "issued"
    const val SCANNED = "scanned"
    const val CONFIRMED = "confirmed"

    /** How long (seconds) a code can be used after it was issued. */
    const val LIFETIME = 300L

    /**
     * A code the server issued for [type], to be used on [deviceName]; [scannedBy] and
     * [confirmedBy] are the users who scanned and confirmed it, [session] the session the
     * confirmed login opened for the device.
     */
    class QrCode(val id: String, val type: String, val deviceName: String?, val issuedAt: Long = ServerState.now()) {
        var state: String = ISSUED
        var scannedBy: String? = null
        var confirmedBy: String? = null
        var session: String? = null
    }

    private val codesOfState = WeakHashMap<ServerState, LinkedHashMap<String, QrCode>>()

    /** The codes [state]'s server issued, by id. */
    fun codes(state: ServerState): MutableMap<String, QrCode> =
        synchronized(codesOfState) { codesOfState.getOrPut(state) { LinkedHashMap() } }

    /** Issues a login code for [deviceName] (as the web site's login page does). */
    fun issueLogin(state: ServerState, deviceName: String): QrCode =
        QrCode(state.newId("Q"), TYPE_LOGIN, deviceName).also { codes(state)[it.id] = it }

    /** The text a code shows: a URL of [baseUrl]'s server. */
    fun text(baseUrl: String, code: QrCode): String = baseUrl.trimEnd('/') + CODE_PATH + code.id

    private fun expired(code: QrCode) = ServerState.now() - code.issuedAt > LIFETIME

    fun installQrCodes(table: RouteTable) {
        // What a scanned text stands for: one of this server's codes, or nothing the app can use.
        table.post("/api/qrcode/parse") { call, state ->
            val url = call.param("url") ?: return@post Answers.invalidArgument("url is required")
            val path = runCatching { URI(url.trim()).path }.getOrNull()
            val code = path?.takeIf { it.startsWith(CODE_PATH) }?.let { codes(state)[it.removePrefix(CODE_PATH)] }
            when {
                code == null -> Answers.ok(linkedMapOf("type" to "unknown"))
                code.state == CONFIRMED || expired(code) -> Answers.error("Qrcode Expired", "This QR code has expired")
                else -> Answers.ok(linkedMapOf("type" to "qr_code", "qr_code" to linkedMapOf("id" to code.id)))
            }
        }
        // The user scanned the code: it is theirs to confirm; the answer says what it asks.
        table.post("/api/qrcode/scan", signedIn { call, state, user ->
            val code = call.param("id")?.let { codes(state)[it] }
            when {
                code == null -> Answers.error("Qrcode Invalid", "This QR code is not valid")
                code.state == CONFIRMED || expired(code) -> Answers.error("Qrcode Expired", "This QR code has expired")
                code.scannedBy != null && code.scannedBy != user.id -> Answers.error("Qrcode Scanned", "Someone else scanned this QR code")
                else -> {
                    code.state = SCANNED
                    code.scannedBy = user.id
                    Answers.ok(linkedMapOf("type" to code.type, "option_info" to linkedMapOf("device_name" to code.deviceName)))
                }
            }
        })
        // The user agrees: a login code opens a session of the user for the device.
        table.post("/api/qrcode/confirm", signedIn { call, state, user ->
            val code = call.param("id")?.let { codes(state)[it] }
            when {
                code == null -> Answers.error("Qrcode Invalid", "This QR code is not valid")
                code.state == CONFIRMED || expired(code) -> Answers.error("Qrcode Expired", "This QR code has expired")
                code.scannedBy != user.id -> Answers.invalidArgument("Scan the QR code first")
                else -> {
                    code.state = CONFIRMED
                    code.confirmedBy = user.id
                    if (code.type == TYPE_LOGIN) code.session = state.openSession(user)
                    Answers.ok(null)
                }
            }
        })
    }
}
