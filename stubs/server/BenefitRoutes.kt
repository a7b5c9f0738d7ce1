/*
 * Stand-in for the app's API server: the membership benefits (`/account/api/benefit/my`), every
 * benefit of the catalogue at once, each marked owned (with the time it was granted) or not for
 * the signed-in user.
 */
package server

import java.util.WeakHashMap

/** One benefit of the membership; [grantedAt] holds, by user id, since when (seconds) each owner has it. */
class MembershipBenefit(val title: String, val description: String, val color: String = "#D4A45F") {
    val grantedAt = HashMap<String, Long>()
}

private val benefitsOfState = WeakHashMap<ServerState, MutableList<MembershipBenefit>>()

/** The benefits the membership offers on this server, in the order they are listed. */
val ServerState.benefits: MutableList<MembershipBenefit>
    get() = synchronized(benefitsOfState) { benefitsOfState.getOrPut(this) { mutableListOf() } }

object BenefitRoutes {

    fun installBenefits(table: RouteTable) {
        table.get("/account/api/benefit/my", signedIn { _, state, user ->
            Answers.ok(mapOf("items" to state.benefits.map { benefit ->
                val since = benefit.grantedAt[user.id]
                linkedMapOf(
                    "title" to benefit.title,
                    "description" to benefit.description,
                    "owned" to (since != null),
                    "timestamp" to since,
                    "color" to benefit.color
                )
            }))
        })
    }
}
