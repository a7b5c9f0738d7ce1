/*
 * Keeps the in-memory like state of items, keyed by kind and id, tells registered listeners when
 * it changes, and pushes changes to the server with retries. setLiked and refreshLike write the
 * cached flag, then refreshLikes stores any given count and calls every listener on the main
 * thread. When setLiked is asked to sync, it starts sync, which cancels and waits for the earlier
 * job of the same key, so a later state for an item replaces one still retrying. sync builds a
 * request by kind, tries up to ten times with growing pauses, and stops at the first OK result.
 * The icon factories at the end build like icons from app resources at fixed dp sizes, some of
 * them tinted.
 */
package app.like

import app.bookmarks.BookmarkTargetType
import app.userCenter.request.BookmarkBatchAddRequest
import app.userCenter.request.BookmarkBatchRemoveRequest
import util.CoroutineLauncher
import util.dpToPx
import extensions.getColorCompat
import extensions.getDrawableCompat
import ui.dialog.DelayHelper
import ui.dialog.FormEncoder
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import app.resources.ColorRes
import resources.DrawableIds
import com.android.volley.Request
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.TimeoutRetryPolicy
import com.netease.buff.market.network.response.LikeResponse
import http.NameValuePair
import appcontext.AppContextHolder
import java.lang.reflect.Type
import kotlin.math.pow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import api.BaseResponse as BaseJsonResponse
import app.endpoints.ApiEndpoints
import app.endpoints.OkResult

/**
 * A single process-wide instance whose caches live only in memory, so getLike returns null for
 * every item until something sets its state in this process.
 */
object LikeManager {

    /**
     * What a like is for; each kind is sent to its own API. Articles and snippets are liked through
     * the same news id, so they share one cache key prefix.
     */
    enum class LikeType(private val keyPrefix: String) {
        ARTICLE("news"),
        SNIPPET("news"),
        VIDEO_SNIPPET("news"),
        /**
         * COMMENT and REPLY have prefixes of their own, so a comment and a reply with the same id
         * never share a cache entry.
         */
        COMMENT("comment"),
        REPLY("reply"),
        TOPIC_POST("topic_post"),
        USER_SHOW("user_show"),
        /**
         * Synced as a bookmark add or remove rather than a like call.
         */
        URGENT_SALE("urgent_sale");

        /** The prefix of this kind's keys in the like cache. */
        fun prefix(): String = keyPrefix
    }

    /**
     * The sync job per cache key; sync cancels and awaits the stored job before storing its
     * replacement.
     */
    private val jobs = mutableMapOf<String, Job>()

    /**
     * Cached liked flag per key from KeyFormatter; getLike treats a missing flag as unknown even
     * when a count is cached.
     */
    private val cachedLikes = mutableMapOf<String, Boolean>()

    /**
     * One state change for refreshLikes; key holds the item id, not the cache key, and a null
     * likeCount keeps the cached count.
     */
    private data class Form(val key: String, val liked: Boolean, val likeCount: Int?)

    /** The like state of one item: whether the user likes it and, when known, its like count. */
    class LikeState(val isLiked: Boolean, val likeCount: Long?) {
        // liked and like both return isLiked.
        val liked: Boolean get() = isLiked
        val like: Boolean get() = isLiked
        // A missing count reads as 0, e.g. LikeState(true, null).count is 0.
        val count: Long get() = likeCount ?: 0L
    }

    /** A listener written as a subclass; added with [registerListener]. */
    abstract class Listener : LikeListener

    /**
     * Cached like count per key; written only when a count is passed in, and read by getLike,
     * setLiked and refreshLikes.
     */
    private val cachedCounts = mutableMapOf<String, Long>()

    /**
     * Copy-on-write, so a listener may register or unregister while a notification iterates over a
     * snapshot.
     */
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<LikeListener>()

    /**
     * addIfAbsent ignores a listener that is already registered, so it is called once per change.
     */
    fun registerListener(listener: LikeListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: LikeListener) {
        listeners.remove(listener)
    }

    /** The last known like state of item [id] of [type], or null when none is known. */
    fun getLike(type: LikeType, id: String): LikeState? {
        // e.g. COMMENT with id "7" gives the key "comment 7".
        val key = KeyFormatter(type, id)
        val liked = cachedLikes[key] ?: return null
        // The count stays null when none has been cached for this key.
        return LikeState(liked, cachedCounts[key])
    }

    /** The last known like state of user show [id], or null when none is known. */
    fun getLike(id: String): LikeState? = getLike(LikeType.USER_SHOW, id)

    /**
     * Records that item [id] of [type] is [liked] (with [likeCount] likes, when known; else a
     * change of state moves the last known count by one), tells the listeners, and sends the state
     * to the server when [syncToServer].
     */
    fun setLiked(type: LikeType, id: String, liked: Boolean, likeCount: Long? = null, syncToServer: Boolean = false) {
        val key = KeyFormatter(type, id)
        // With no count given, a change of state moves the cached count: cached false with 5
        // likes, then setLiked(true) gives 6; unliking at 0 stays 0 through maxOf. An unknown
        // previous flag leaves the count as it is, and no cached count gives null.
        val count = likeCount ?: cachedCounts[key]?.let { if (cachedLikes[key] == !liked) maxOf(0L, it + if (liked) 1 else -1) else it }
        // The Long count is narrowed to Int to fit refreshLike, and no animation is asked for.
        refreshLike(type, id, liked, count?.toInt(), showAnimation = false)
        if (syncToServer) {
            // Uses the same key refreshLike just wrote, so a newer setLiked for this item cancels
            // a sync still running for an older state.
            CoroutineLauncher.launch { sync(KeyFormatter(type, id), type, id, liked) }
        }
    }

    /**
     * Tells the listeners of the new like states, on the main thread (the views they update live
     * there); the count is kept when the form has one.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun refreshLikes(type: LikeType, showAnimation: Boolean, vararg forms: Form) {
        // Each form is handled and announced on its own.
        for (form in forms) {
            val key = KeyFormatter(type, form.key)
            // The given count is stored before the read below, so it wins over the cached one.
            form.likeCount?.let { cachedCounts[key] = it.toLong() }
            val count = cachedCounts[key] ?: 0L
            // count is read now and captured, so a posted notification still carries the value of
            // this moment; the last argument is always null.
            val notify = Runnable { listeners.forEach { it.onLikeChanged(type, form.key, form.liked, count, null) } }
            // Runs inline on the main thread; elsewhere it is posted to the main looper, so
            // callers off the main thread return before the listeners run.
            if (Looper.myLooper() == Looper.getMainLooper()) notify.run() else Handler(Looper.getMainLooper()).post(notify)
        }
    }

    /**
     * Looked up again through the app context on each access.
     */
    private val res: Resources
        get() = AppResourcesProvider()

    fun refreshLike(likeType: LikeType, id: String, checked: Boolean, likeCount: Int? = null, showAnimation: Boolean = true) {
        refreshLike(KeyFormatter(likeType, id), likeType, id, checked, likeCount, showAnimation)
    }

    /**
     * refreshLikes rebuilds the key from likeType and id for counts, so a key that differs from
     * KeyFormatter(likeType, id) puts the flag and the count under different entries.
     */
    fun refreshLike(key: String, likeType: LikeType, id: String, checked: Boolean, likeCount: Int?, showAnimation: Boolean = true) {
        // The flag is written before listeners are told, so a listener that calls getLike sees the
        // new state.
        cachedLikes[key] = checked
        refreshLikes(likeType, showAnimation, Form(id, checked, likeCount))
    }

    /**
     * Launches in the receiver scope and returns at once; the network work runs in the tracked job
     * below.
     */
    fun CoroutineScope.sync(key: String, type: LikeType, id: String, checked: Boolean) {
        launch {
            try {
                // Waits until the earlier job for this item has stopped; a CancellationException
                // thrown here is swallowed so the new job still starts.
                jobs[key]?.cancelAndJoin()
            } catch (ignored: CancellationException) {
            }
            // Stored under the same key so the next sync for this item finds and cancels it.
            jobs[key] = CoroutineLauncher.launchTracked(this) {
                // Up to ten attempts. After a failed attempt the pause is 300 × 1.4^(index − 1)
                // ms, truncated: 300, 420, 588, 823 and so on, 4427 after the ninth and 6198 after
                // the tenth.
                for (index in 1..10) {
                    val request = when (type) {
                        // All three news kinds share one endpoint keyed by article_id; unliking
                        // sends "down". checkResponse is true only on the first attempt.
                        LikeType.ARTICLE, LikeType.VIDEO_SNIPPET, LikeType.SNIPPET -> ArticleLikeRequest(
                            Request.Method.POST,
                            ApiEndpoints.newsUp(),
                            body = FormEncoder.encode(
                                mapOf(
                                    "article_id" to id,
                                    "action" to if (checked) "up" else "down"
                                )
                            ).toByteArray(),
                            checkResponse = index == 1
                        )
                        // A comment unlike sends "cancel", not "down".
                        LikeType.COMMENT -> CommentLikeRequest(
                            Request.Method.POST,
                            ApiEndpoints.commentUp(),
                            body = FormEncoder.encode(
                                mapOf(
                                    "comment_id" to id,
                                    "action" to if (checked) "up" else "cancel"
                                )
                            ).toByteArray(),
                            checkResponse = index == 1
                        )
                        // Sent as a bookmark batch of one id; these requests take no checkResponse
                        // flag.
                        LikeType.URGENT_SALE -> if (checked)
                            BookmarkBatchAddRequest(BookmarkTargetType.URGENT_SALE, listOf(id))
                        else
                            BookmarkBatchRemoveRequest(BookmarkTargetType.URGENT_SALE, listOf(id))
                        LikeType.REPLY -> {
                            // id must be "commentId/replyId", e.g. "12/34" gives comment_id 12 and
                            // reply_id 34; fewer than two parts throws IndexOutOfBoundsException,
                            // and extra parts are ignored.
                            val (commentId, replyId) = id.split("/")
                            ReplyLikeRequest(
                                Request.Method.POST,
                                ApiEndpoints.commentReplyUp(),
                                body = FormEncoder.encode(
                                    mapOf(
                                        "comment_id" to commentId,
                                        "reply_id" to replyId,
                                        "action" to if (checked) "up" else "cancel"
                                    )
                                ).toByteArray(),
                                checkResponse = index == 1
                            )
                        }
                        // The endpoint carries the action, so the body holds only the post id.
                        LikeType.TOPIC_POST -> TopicLikeRequest(
                            Request.Method.POST,
                            if (checked) ApiEndpoints.topicPostUp() else ApiEndpoints.topicPostCancelUp(),
                            body = FormEncoder.encode(mapOf("social_topic_post_id" to id)).toByteArray(),
                            checkResponse = index == 1
                        )
                        // As with topics, the endpoint chosen by checked carries the action.
                        LikeType.USER_SHOW -> ShowLikeRequest(
                            Request.Method.POST,
                            if (checked) { ApiEndpoints.previewUp() } else { ApiEndpoints.previewCancelUp() },
                            body = FormEncoder.encode(mapOf("preview_id" to id)).toByteArray(),
                            checkResponse = index == 1
                        )
                    }.also {
                        // Each attempt builds a fresh request with its own
                        // TimeoutRetryPolicy(3000).
                        it.retryPolicy = TimeoutRetryPolicy(3000)
                    }
                    request.call().also {
                        // Anything other than OkResult counts as a failed attempt.
                        if (it !is OkResult<*>) {
                            // Only a failed urgent-sale add is rolled back; every other failure
                            // falls through to the pause and the next attempt.
                            if (type == LikeType.URGENT_SALE && checked) {
                                CoroutineLauncher.launch(this) {
                                    // Sets the cached flag back to false and tells the listeners,
                                    // without animation.
                                    refreshLike(LikeType.URGENT_SALE, id, false, showAnimation = false)
                                    // The failed result is cast to MessageResult to show its
                                    // message as a long toast.
                                    BuffActivity.showToast(AppContextHolder.get(), (it as MessageResult<*>).message, Toast.LENGTH_LONG, false)
                                }
                                // A failed urgent-sale add ends the job with no further attempts.
                                return@launchTracked
                            }
                        } else {
                            // The first OK result ends the job.
                            return@launchTracked
                        }
                    }
                    // Back off before the next attempt
                    DelayHelper.delay(300L * 1.4.pow(index - 1).toLong())
                }
            }
        }
    }

    /**
     * When checkResponse is true, acceptResponse defers to ApiRequest; on later attempts it always
     * returns false. The other request classes below follow the same rule.
     */
    class TopicLikeRequest(method: Int, url: String, params: Array<NameValuePair>? = null, body: ByteArray? = null, private val checkResponse: Boolean) : ApiRequest<LikeResponse>(method, url, params, body) {

        /**
         * Responses are parsed as LikeResponse.
         */
        override fun responseType(): Type = LikeResponse::class.java

        override fun acceptResponse(response: BaseJsonResponse): Boolean = if (checkResponse) super.acceptResponse(response) else false
    }

    class ReplyLikeRequest(method: Int, url: String, params: Array<NameValuePair>? = null, body: ByteArray? = null, private val checkResponse: Boolean) : ApiRequest<BasicJsonResponse>(method, url, params, body) {

        /**
         * Replies and comments parse their responses as BasicJsonResponse.
         */
        override fun responseType(): Type = BasicJsonResponse::class.java

        override fun acceptResponse(response: BaseJsonResponse): Boolean = if (checkResponse) super.acceptResponse(response) else false
    }

    class CommentLikeRequest(method: Int, url: String, params: Array<NameValuePair>? = null, body: ByteArray? = null, private val checkResponse: Boolean) : ApiRequest<BasicJsonResponse>(method, url, params, body) {

        override fun responseType(): Type = BasicJsonResponse::class.java

        override fun acceptResponse(response: BaseJsonResponse): Boolean = if (checkResponse) super.acceptResponse(response) else false
    }

    class ShowLikeRequest(method: Int, url: String, params: Array<NameValuePair>? = null, body: ByteArray? = null, private val checkResponse: Boolean) : ApiRequest<LikeResponse>(method, url, params, body) {

        override fun responseType(): Type = LikeResponse::class.java

        override fun acceptResponse(response: BaseJsonResponse): Boolean = if (checkResponse) super.acceptResponse(response) else false
    }

    class ArticleLikeRequest(method: Int, url: String, params: Array<NameValuePair>? = null, body: ByteArray? = null, private val checkResponse: Boolean) : ApiRequest<LikeResponse>(method, url, params, body) {

        override fun responseType(): Type = LikeResponse::class.java

        override fun acceptResponse(response: BaseJsonResponse): Boolean = if (checkResponse) super.acceptResponse(response) else false
    }

    /**
     * Builds cache keys as prefix, a space and the id: ARTICLE and SNIPPET with "42" both give
     * "news 42".
     */
    object KeyFormatter : Function2<LikeType, String, String> {
        override fun invoke(type: LikeType, id: String): String {
            return "${type.prefix()} $id"
        }
    }

    /**
     * Resolves the resources through the app context on every call.
     */
    object AppResourcesProvider : Function0<Resources> {
        override fun invoke(): Resources {
            return AppContextHolder.get().getResources()
        }
    }

    /**
     * The only factory that uses the favorite drawable as loaded, with no mutate, wrap or tint,
     * reported as 16 dp square.
     */
    object LikeIconFactory16Bare : Function0<LikeIconFactory16Bare.SizedIcon> {
        /**
         * Reports a fixed square size instead of the wrapped drawable's own size.
         */
        class SizedIcon(drawable: Drawable, private val size: Int) : DrawableWrapperCompat(drawable) {

            override fun getIntrinsicWidth(): Int = size

            override fun getIntrinsicHeight(): Int = size
        }

        override fun invoke(): SizedIcon {
            // s is 16 dp converted to pixels by dpToPx.
            val s = res.dpToPx(16)
            val d = res.getDrawableCompat(DrawableIds.favorite)
            return SizedIcon(d, s)
        }
    }

    object LikeIconFactory16Alt : Function0<LikeIconFactory16Alt.SizedIcon> {
        class SizedIcon(drawable: Drawable, private val size: Int) : DrawableWrapperCompat(drawable) {

            override fun getIntrinsicWidth(): Int = size

            override fun getIntrinsicHeight(): Int = size
        }

        override fun invoke(): SizedIcon {
            val s = res.dpToPx(16)
            // mutate() comes before tinting so the tint does not change the shared state of other
            // drawables loaded from the same resource.
            var d = res.getDrawableCompat(DrawableIds.favorite).mutate()
            d = DrawableCompat.wrap(d)
            // Tints the icon with colorLikeAlt.
            DrawableCompat.setTint(d, res.getColorCompat(ColorRes.colorLikeAlt))
            return SizedIcon(d, s)
        }
    }

    /**
     * Same as the 16 dp alt icon, but 18 dp square.
     */
    object LikeIconFactory18Alt : Function0<LikeIconFactory18Alt.SizedIcon> {
        class SizedIcon(drawable: Drawable, private val size: Int) : DrawableWrapperCompat(drawable) {

            override fun getIntrinsicWidth(): Int = size

            override fun getIntrinsicHeight(): Int = size
        }

        override fun invoke(): SizedIcon {
            val s = res.dpToPx(18)
            var d = res.getDrawableCompat(DrawableIds.favorite).mutate()
            d = DrawableCompat.wrap(d)
            DrawableCompat.setTint(d, res.getColorCompat(ColorRes.colorLikeAlt))
            return SizedIcon(d, s)
        }
    }

    /**
     * The outline drawable tinted with colorLikeB, 16 dp square.
     */
    object LikeIconFactory16PlainB : Function0<LikeIconFactory16PlainB.SizedIcon> {
        class SizedIcon(drawable: Drawable, private val size: Int) : DrawableWrapperCompat(drawable) {

            override fun getIntrinsicWidth(): Int = size

            override fun getIntrinsicHeight(): Int = size
        }

        override fun invoke(): SizedIcon {
            val s = res.dpToPx(16)
            var d = res.getDrawableCompat(DrawableIds.favoriteOutline).mutate()
            d = DrawableCompat.wrap(d)
            DrawableCompat.setTint(d, res.getColorCompat(ColorRes.colorLikeB))
            return SizedIcon(d, s)
        }
    }

    /**
     * The outline drawable at 12 dp square, mutated and wrapped but left untinted.
     */
    object LikeIconFactory12Plain : Function0<LikeIconFactory12Plain.SizedIcon> {
        class SizedIcon(drawable: Drawable, private val size: Int) : DrawableWrapperCompat(drawable) {

            override fun getIntrinsicWidth(): Int = size

            override fun getIntrinsicHeight(): Int = size
        }

        override fun invoke(): SizedIcon {
            val s = res.dpToPx(12)
            var d = res.getDrawableCompat(DrawableIds.favoriteOutline).mutate()
            d = DrawableCompat.wrap(d)
            return SizedIcon(d, s)
        }
    }

    /**
     * The untinted outline drawable with a height of 16 dp and a width that follows the drawable's
     * aspect ratio.
     */
    object LikeIconFactory16Plain : Function0<LikeIconFactory16Plain.SizedIcon> {
        class SizedIcon(drawable: Drawable, private val size: Int) : DrawableWrapperCompat(drawable) {

            /**
             * Width keeps the aspect ratio with integer division: size 48 on a 40 × 32 drawable
             * gives 48 × 40 / 32 = 60.
             */
            override fun getIntrinsicWidth(): Int = size * drawable!!.intrinsicWidth / drawable!!.intrinsicHeight

            override fun getIntrinsicHeight(): Int = size
        }

        override fun invoke(): SizedIcon {
            val s = res.dpToPx(16)
            var d = res.getDrawableCompat(DrawableIds.favoriteOutline).mutate()
            d = DrawableCompat.wrap(d)
            return SizedIcon(d, s)
        }
    }

    /**
     * The favorite drawable tinted with colorLikeTint, 18 dp square.
     */
    object LikeIconFactory18Tinted : Function0<LikeIconFactory18Tinted.SizedIcon> {
        class SizedIcon(drawable: Drawable, private val size: Int) : DrawableWrapperCompat(drawable) {

            override fun getIntrinsicWidth(): Int = size

            override fun getIntrinsicHeight(): Int = size
        }

        override fun invoke(): SizedIcon {
            val s = res.dpToPx(18)
            var d = res.getDrawableCompat(DrawableIds.favorite).mutate()
            d = DrawableCompat.wrap(d)
            DrawableCompat.setTint(d, res.getColorCompat(ColorRes.colorLikeTint))
            return SizedIcon(d, s)
        }
    }

    /**
     * Tinted like the 18 dp icon, but 16 dp high with its width scaled as in
     * LikeIconFactory16Plain.
     */
    object LikeIconFactory16Tinted : Function0<LikeIconFactory16Tinted.SizedIcon> {
        class SizedIcon(drawable: Drawable, private val size: Int) : DrawableWrapperCompat(drawable) {

            override fun getIntrinsicWidth(): Int = size * drawable!!.intrinsicWidth / drawable!!.intrinsicHeight

            override fun getIntrinsicHeight(): Int = size
        }

        override fun invoke(): SizedIcon {
            val s = res.dpToPx(16)
            var d = res.getDrawableCompat(DrawableIds.favorite).mutate()
            d = DrawableCompat.wrap(d)
            DrawableCompat.setTint(d, res.getColorCompat(ColorRes.colorLikeTint))
            return SizedIcon(d, s)
        }
    }

    /**
     * The favorite drawable tinted with colorLikeTintAlt, 16 dp square.
     */
    object LikeIconFactory16TintedAlt : Function0<LikeIconFactory16TintedAlt.SizedIcon> {
        class SizedIcon(drawable: Drawable, private val size: Int) : DrawableWrapperCompat(drawable) {

            override fun getIntrinsicWidth(): Int = size

            override fun getIntrinsicHeight(): Int = size
        }

        override fun invoke(): SizedIcon {
            val s = res.dpToPx(16)
            var d = res.getDrawableCompat(DrawableIds.favorite).mutate()
            d = DrawableCompat.wrap(d)
            DrawableCompat.setTint(d, res.getColorCompat(ColorRes.colorLikeTintAlt))
            return SizedIcon(d, s)
        }
    }
}
