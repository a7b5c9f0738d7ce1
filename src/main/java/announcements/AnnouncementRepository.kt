package announcements

import announcement.AnnouncementListRequest
import com.netease.buff.announcement.model.AnnouncementScenes
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.OkResult

/**
 * The announcements the server posts, kept per game in [PersistentConfig.announcements] so they
 * show before the next fetch.
 */
object AnnouncementRepository {

    /** The announcements of the current game's scenes; null before any has been fetched. */
    val scenes: AnnouncementScenes?
        get() = currentScenes()

    fun currentScenes(): AnnouncementScenes? = PersistentConfig.announcements?.get(PersistentConfig.currentGame)

    /** Fetches the announcements and stores them; a failed fetch keeps the stored ones. */
    suspend fun sync() {
        val result = AnnouncementListRequest().execute()
        if (result is OkResult) {
            PersistentConfig.announcements = result.data.data
        }
    }
}
