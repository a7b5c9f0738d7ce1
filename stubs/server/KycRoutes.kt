/*
 * Stand-in for the app's API server: the start of the KYC (ZignSec) document check
 * (`/api/asset/zignsec/get_url/`), which opens a verification session for the signed-in user and
 * answers the page it runs at; a user with no attempts left is refused.
 */
package server

import java.util.WeakHashMap

/** The KYC sessions of a server: the users' open session ids and the attempts each user has left. */
class KycState {
    val sessions = linkedMapOf<String, String>()
    val attemptsLeft = linkedMapOf<String, Int>()
}

private val kycOfState = WeakHashMap<ServerState, KycState>()

/** The KYC sessions of this server. */
val ServerState.kyc: KycState
    get() = synchronized(kycOfState) { kycOfState.getOrPut(this) { KycState() } }

object KycRoutes {

    /** The page a KYC session runs at. */
    fun pageOf(session: String) = "https://kyc.example/verify/$session"

    fun installKyc(table: RouteTable) {
        table.post("/api/asset/zignsec/get_url/", signedIn { _, state, user ->
            val left = state.kyc.attemptsLeft[user.id] ?: 3
            if (left <= 0) return@signedIn Answers.error("KYC Attempts Used Up", "No verification attempts left")
            state.kyc.attemptsLeft[user.id] = left - 1
            val session = state.newId("K")
            state.kyc.sessions[user.id] = session
            Answers.ok(linkedMapOf("url" to pageOf(session)))
        })
    }
}
