package notice

import announcements.AnnouncementRepository
import com.netease.buff.announcement.model.AnnouncementScenes
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.Announcement
import com.netease.buff.databinding.AnnouncementBinding
import extensions.hide
import extensions.show
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/** Where on a page an announcement sits, naming the announcement scene it shows. */
enum class AnnouncementPosition(val value: String) {
    SELL_ORDER_RESIDENT("sell_order_resident"),
    RENT_ORDER_RESIDENT("rent_order_resident")
}

/**
 * Shows the server's announcements in a page's announcement bar ([AnnouncementBinding]): the
 * announcement a page picks from the scenes, hidden once closed.
 */
object AnnouncementHelper {

    /** The announcement scenes for the page of [goodsId] at [position], again after each fetch. */
    fun observeScenes(goodsId: String, position: AnnouncementPosition): Flow<AnnouncementScenes?> =
        AnnouncementRepository.scenesFlow()

    /**
     * Shows in [binding] the announcement that [select] picks from each value of [scenes] (none
     * hides the bar). The text is drawn in [textColor] with [highlightColor]; closing the bar
     * remembers the announcement, tapping it runs its action in [activity]. [page] and [extra] name
     * the caller. Returns the flow to collect.
     */
    fun bindAnnouncement(
        activity: BuffActivity,
        extra: Any?,
        binding: AnnouncementBinding?,
        select: (AnnouncementScenes?) -> Announcement?,
        page: String,
        scenes: Flow<AnnouncementScenes?>,
        textColor: Int,
        highlightColor: Int
    ): Flow<AnnouncementScenes?> = scenes.onEach { value ->
        val b = binding ?: return@onEach
        val item = select(value)
        if (item == null || item.content.isNullOrBlank() || item.id in PersistentConfig.announcementsShownSticky) {
            b.root.hide()
            return@onEach
        }
        b.root.show()
        val cover = b.announcementBackground
        if (item.isBackgroundStale(cover.background)) {
            cover.background = item.createBackground(activity.resources, textColor, highlightColor)
        }
        b.announcementClose.setOnClickListener {
            b.root.hide()
            PersistentConfig.setAnnouncementsShownSticky(PersistentConfig.announcementsShownSticky + item.id)
        }
        if (item.hasAction()) {
            b.root.setOnClickListener { item.performAction(activity) }
        } else {
            b.root.isClickable = false
        }
    }
}
