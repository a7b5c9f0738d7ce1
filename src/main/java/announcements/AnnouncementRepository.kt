package announcements

import announcement.AnnouncementListRequest
import com.netease.buff.announcement.model.AnnouncementScenes
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.OkResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The announcements the server posts, kept per game in [PersistentConfig.announcements] so they
 * show before the next fetch.
 */
object AnnouncementRepository {

    /** The announcements of the current game's scenes; null before any has been fetched. */
    val scenes: AnnouncementScenes?
        get() = currentScenes()

    fun currentScenes(): AnnouncementScenes? = PersistentConfig.announcements?.get(PersistentConfig.currentGame)

    /** Same as [scenes]. */
    fun scenes(): AnnouncementScenes? = currentScenes()

    private val scenesState by lazy { MutableStateFlow(currentScenes()) }

    /** The current game's scenes, again each time a fetch stores new ones. */
    fun scenesFlow(): StateFlow<AnnouncementScenes?> = scenesState

    /** Fetches the announcements and stores them; a failed fetch keeps the stored ones. */
    suspend fun sync() {
        val result = AnnouncementListRequest().execute()
        if (result is OkResult) {
            PersistentConfig.announcements = result.data.data
            scenesState.value = currentScenes()
        }
    }
}
