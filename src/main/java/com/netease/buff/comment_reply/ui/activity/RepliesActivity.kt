/*
 * Opens the replies screen by reading RepliesArgs from the "_arg" intent extra and passing its
 * fields to RepliesFragment.newInstance. Each field is read lazily from args, so a missing extra
 * fails only when createFragment first touches it. The window is set to draw edge to edge.
 */
package com.netease.buff.comment_reply.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.buff.R
import router.CommentAndReplyRouter

class RepliesActivity: BaseListActivity() {
    companion object {
        /**
         * Returns null when the extra is missing or has another type; args then throws through !!.
         */
        fun parseArgs(intent: Intent): CommentAndReplyRouter.RepliesArgs? {
            return intent.getSerializableExtra("_arg") as? CommentAndReplyRouter.RepliesArgs
        }
    }

    val args: CommentAndReplyRouter.RepliesArgs by lazy {
        parseArgs(intent)!!
    }

    val sourceId: String by lazy { args.sourceId }

    val sourceName: String by lazy { args.sourceName }

    /**
     * With no highlightId in args, no reply is highlighted.
     */
    private val highlightId: String? by lazy { args.highlightId }

    val isSelf: Boolean by lazy { args.isSelf }

    val isOwner: Boolean by lazy { args.isOwner }

    val ratingInfo: CommentAndReplyRouter.RatingArgs? by lazy { args.ratingInfo }

    val isFlagged: Boolean? by lazy { args.isFlagged }

    override val pvTitleRes: Int = R.string.replies

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turning off decor fitting after super.onCreate lets content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    override fun createFragment(): Fragment {
        // With rating info, this passes true plus its side and rating; without it, all three are
        // null.
        return RepliesFragment.newInstance(sourceId, isSelf, highlightId, sourceName, isOwner, if (ratingInfo != null) true else null, ratingInfo?.isLeftSide, ratingInfo?.rating, isFlagged)
    }
}
