package app.cache

import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.search.model.CommentSupportTeamInfo

object SupportTeamCache {

    /**
     * Memory only, keyed by user ID then match ID, so entries are lost when the process ends.
     */
    val supportTeamsByUser = LinkedHashMap<String?, MutableMap<String, CommentSupportTeamInfo>>()

    // Gets the currently supported team information based on user ID and match ID
    fun getSupportTeam(matchId: String): CommentSupportTeamInfo? {
        // With no logged-in user this looks up the null key, which saves never write, so it
        // returns null.
        val userId = PersistentConfig.user?.id
        val userTeams = supportTeamsByUser[userId]
        return userTeams?.get(matchId)
    }

    // Saves the supported team information for the specified user and match
    fun saveSupportTeam(matchId: String, supportTeamInfo: CommentSupportTeamInfo) {
        val userId = PersistentConfig.user?.id
        // Without a logged-in user the save is dropped silently.
        if (userId != null) {
            val userTeams = supportTeamsByUser.getOrPut(userId) { mutableMapOf() }
            userTeams[matchId] = supportTeamInfo
            supportTeamsByUser[userId] = userTeams
        }
    }
}
