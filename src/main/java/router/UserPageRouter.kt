package router

import app.listing.router.ProfileRouter

/**
 * The user page's names for what [ProfileRouter] opens it with: its tabs, the side that leads and
 * its arguments.
 */
object UserPageRouter {

    typealias Tab = ProfileRouter.ProfileTarget

    typealias HomeType = ProfileRouter.ProfileKind

    typealias UserHomeArgs = ProfileRouter.UserHomeArgs

    /** Whether users' pages have a topic tab. */
    fun hasTopics(userId: String): Boolean = ProfileRouter.hasTopics(userId)
}
