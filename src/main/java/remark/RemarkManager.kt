package remark

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The user's remarks on their assets, by asset id: the remark text and its tag (the label the
 * user picked for it). Lists that show remarks fill it from the assets they load and register a
 * [Receiver] to redraw a row when its remark changes.
 */
object RemarkManager {

    /** Hears of changed remarks. */
    abstract class Receiver {
        /** The remark of [assetId] changed. */
        open fun onRemarkChanged(assetId: String) {}
    }

    private val remarks = ConcurrentHashMap<String, String>()
    private val tags = ConcurrentHashMap<String, String>()
    private val receivers = CopyOnWriteArrayList<Receiver>()

    /** The remark text of [assetId], or null when it has none. */
    fun getRemark(assetId: String): String? = remarks[assetId]

    /** The tag of [assetId]'s remark, or null. */
    fun getRemarkTag(assetId: String): String? = tags[assetId]

    /** The tag of [assetId]'s remark, as a listing row shows it beside the price. */
    fun priceHint(assetId: String): String? = getRemarkTag(assetId)

    /** The remark of [assetId], as a listing row shows it beside the price. */
    fun priceRemark(assetId: String): String? = getRemark(assetId)

    /**
     * Keeps [remark] (and [tag]) for [assetId]; a blank remark removes it. Receivers hear of it
     * when it changed.
     */
    fun putRemark(assetId: String, remark: String?, tag: String? = tags[assetId]) {
        val oldRemark = remarks[assetId]
        val oldTag = tags[assetId]
        if (remark.isNullOrBlank()) remarks.remove(assetId) else remarks[assetId] = remark
        if (tag.isNullOrBlank() || remark.isNullOrBlank()) tags.remove(assetId) else tags[assetId] = tag
        if (oldRemark != remarks[assetId] || oldTag != tags[assetId]) {
            receivers.forEach { it.onRemarkChanged(assetId) }
        }
    }

    fun register(receiver: Receiver) {
        if (!receivers.contains(receiver)) receivers.add(receiver)
    }

    fun unregister(receiver: Receiver) {
        receivers.remove(receiver)
    }
}
