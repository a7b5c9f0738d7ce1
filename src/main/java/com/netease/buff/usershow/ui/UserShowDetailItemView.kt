/*
 * A card view for one user show that inflates its own layout into itself and fills it from
 * separate bind calls: avatar, user name, up to two reply previews, review buttons, review tags
 * and a like button. The like button keeps two fields, likeId and likedState, which setLike, the
 * click handler, updateLikeState and LikeListener all read. setLike must run before likes can be
 * shown or toggled. While the view is attached, LikeListener is registered with LikeManager and
 * redraws the button when the change is for this show. Reply text is built from SpanStyle
 * factories so that each span object is fresh.
 */
package com.netease.buff.usershow.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.comment_reply.model.CommentDisplay
import com.netease.buff.core.model.SealedUserShowTag
import com.netease.buff.market.model.BasicUser
import com.netease.buff.usershow.PreviewButtonListener
import com.netease.buff.usershow.UserShowColors
import com.netease.buff.usershow.UserShowDrawables
import com.netease.buff.usershow.UserShowStrings
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.buff.usershow.network.model.UserShowItem
import appcontext.AppContextHolder
import core.OutlineSupport
import com.netease.buff.databinding.UserShowDetailItemBinding
import app.drawable2.ParticleDrawable
import ui.dialog.HighlightTextFormatter
import app.common.ui.TargetTypeTextFactory
import app.like.LikeManager
import dc.VipType
import com.netease.buff.userCenter.account.ui.load
import dc.nameColorRes
import app.resources.ColorRes
import features.AppFeatureFlags
import extensions.appendSpans
import utils.appendStyled
import utils.appendUserName
import utils.createRipple
import extensions.dp
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import util.getColor
import util.getString
import extensions.gone
import util.layoutInflater
import utils.setOnDebounceClickListener
import extensions.visible
import androidx.recyclerview.widget.LinearLayoutManager
import usershow.tags.UserShowTagAdapter

class UserShowDetailItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defaultStyle: Int = 0) : ConstraintLayout(context, attrs, defaultStyle) {

    private val receiver by lazy { LikeListener() }

    /**
     * Reading this triggers inflation on first access; the init block reads it, so the layout is
     * inflated during construction.
     */
    val binding: UserShowDetailItemBinding get() = bindingLazy.value

    private val bindingLazy = lazy {
        UserShowDetailItemBinding.inflate(layoutInflater, this)
    }

    /**
     * Id of the show whose like is displayed; stays null until setLike, and while null the click
     * does nothing and updateLikeState hides the button.
     */
    private var likeId: String? = null
    /**
     * Null means nothing has been drawn yet for the current likeId; setLike sets it back to null
     * to force a redraw.
     */
    private var likedState: Boolean? = null

    val likedColor = getColor(ColorRes.likedText)
    val unlikedColor = getColor(ColorRes.unlikedText)

    /**
     * The liked icon keeps its picture's own size, so its word has room beside the count.
     */
    private val likeIconDrawable = ParticleDrawable.createSized(resources, null, null)
    private val unlikedIcon = LikeManager.LikeIconFactory16Plain()

    init {
        isEnabled = true
        // Outline clipping and the ripple foreground are applied only when OutlineSupport reports
        // support.
        if (OutlineSupport.isSupported) {
            clipToOutline = true
            foreground = createRipple(UserShowDrawables.itemForeground)
        }
        // A click only asks LikeManager to flip the state, sending !liked with server sync, and
        // only after login and once both likeId and likedState are known; the button is redrawn
        // later through updateLikeState.
        binding.like.setOnDebounceClickListener {
            AppFeatureFlags.requireLogin(context) {
                likeId?.also {
                    likedState?.also { liked ->
                        LikeManager.setLiked(LikeManager.LikeType.USER_SHOW, it, !liked, syncToServer = true)
                    }
                }
            }
        }
        // Existing params are stretched to fill the parent; new ones wrap their height
        val layoutParams = layoutParams?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        } ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setLayoutParams(layoutParams)
        // Turned off so children may draw outside this view's bounds.
        clipChildren = false
    }

    fun hideReplies() {
        binding.replies.gone()
    }

    /**
     * All three review buttons are hidden together; reject is also the button reused by
     * bindRejectAgainButton.
     */
    fun hideActionButtons() {
        binding.reject.gone()
        binding.recommend.gone()
        binding.pass.gone()
    }

    fun hideReviewTags() {
        binding.reviewTagView.gone()
    }

    fun bindAvatar(avatarUrl: String?, vipType: VipType?) {
        binding.avatar.load(avatarUrl, vipType)
    }

    fun bindReplies(comments: List<CommentDisplay>?, replyCount: Long, originPosterId: String?) {
        // A null or empty list hides the preview whatever replyCount is.
        if (comments.isNullOrEmpty()) {
            hideReplies()
        } else {
            val text = SpannableStringBuilder()
            HighlightTextFormatter.apply {
                val separatorSpec = separatorStyle()
                separatorSpec.prepare()
                // A span object can be attached to a Spannable only once, so every use calls the
                // factory for a new span instead of sharing one.
                val newSeparatorSpan = { separatorSpec.createSpan() }
                val nameSpec = nameStyle()
                nameSpec.prepare()
                val newNameSpan = { nameSpec.createSpan() }
                // Only the first two comments are shown
                comments.forEachIndexed { idx, comment ->
                    if (idx < 2) {
                        // Replies after the first get a plain line break and then a second break
                        // carrying the small-size span, giving a short gap rather than a full
                        // blank line.
                        if (idx != 0) {
                            text.appendStyled("\n")
                            text.appendStyled("\n", style = newSeparatorSpan())
                        }
                        text.appendStyled(comment.comment.author.nickname, style = newNameSpan())
                        // When the author id is non-blank and matches originPosterId, one
                        // character carrying the span for the comment's targetType is added
                        // between spaces after the name.
                        if (comment.comment.author.id.isNotBlank() && comment.comment.author.id == originPosterId) {
                            text.appendStyled(" ")
                            text.appendStyled("X", style = TargetTypeTextFactory.createTargetTypeText(resources, comment.comment.targetType))
                            text.appendStyled(" ")
                        }
                        text.appendStyled(": ")
                        text.appendStyled(comment.comment.content)
                        comment.comment.pictures.forEach {
                            // Each picture adds its name in brackets; a null name gives "[]".
                            text.appendStyled("[${it.name.orEmpty()}]")
                        }
                    }
                }
                // Depends on replyCount, not the list size. With one comment and replyCount 3, one
                // reply and then the hint are shown; with three comments and replyCount 2, two
                // replies and no hint.
                if (replyCount > 2) {
                    text.appendStyled("\n")
                    text.appendStyled("\n", style = newSeparatorSpan())
                    val hint = AppContextHolder.application.getString(UserShowStrings.moreReplies, formatCount(replyCount))
                    text.appendSpans(hint, newNameSpan(), newNameSpan())
                }
            }
            binding.replies.visible()
            binding.replies.text = text
        }
    }

    fun bindUserName(user: BasicUser?) {
        binding.userName.text = SpannableStringBuilder().apply {
            appendUserName(user?.nickname, user?.remark, user?.vipType)
        }
        // Falls back to the default colour when the user, its vipType or that type's name colour
        // is null.
        val textColor = user?.vipType?.nameColorRes ?: UserShowColors.defaultUserName
        binding.userName.setTextColor(getColor(textColor))
    }

    fun bindRejectButton(userShowItem: DisplayUserShowItem, reviewCallback: PreviewButtonListener) {
        binding.apply {
            // reset() runs before the text and listener are set, so state from an earlier bind on
            // this recycled button is cleared first.
            reject.reset()
            reject.setText(getString(UserShowStrings.reject))
            reject.setOnDebounceClickListener { reviewCallback.onPreviewPlay(reject, userShowItem.userShow.id) }
            reject.visible()
        }
    }

    fun bindPassButton(userShowItem: DisplayUserShowItem, reviewCallback: PreviewButtonListener) {
        binding.apply {
            pass.reset()
            pass.setText(getString(UserShowStrings.pass))
            pass.setOnDebounceClickListener { reviewCallback.onPreviewFinish(pass, userShowItem.userShow.id) }
            pass.visible()
        }
    }

    fun bindRecommendButton(userShowItem: DisplayUserShowItem, reviewCallback: PreviewButtonListener) {
        binding.apply {
            recommend.reset()
            val recommendState = userShowItem.userShow.recommend
            // Not recommended shows "recommend" and calls onPreviewPause; recommended shows
            // "unRecommend" and calls onPreviewResume; any other value hides the button.
            when (recommendState) {
                UserShowItem.RecommendStatus.UN_RECOMMEND.value -> {
                    recommend.setText(getString(UserShowStrings.recommend))
                    recommend.setOnDebounceClickListener { reviewCallback.onPreviewPause(recommend, userShowItem.userShow.id) }
                }
                UserShowItem.RecommendStatus.RECOMMEND.value -> {
                    recommend.setText(getString(UserShowStrings.unRecommend))
                    recommend.setOnDebounceClickListener { reviewCallback.onPreviewResume(recommend, userShowItem.userShow.id) }
                }
                else -> {
                    recommend.gone()
                    // Leaves only the apply block, which skips the visible() call below.
                    return@apply
                }
            }
            recommend.visible()
        }
    }

    fun bindRejectAgainButton(userShowItem: DisplayUserShowItem, reviewCallback: PreviewButtonListener) {
        binding.apply {
            reject.reset()
            reject.setText(getString(UserShowStrings.rejectAgain))
            reject.setOnDebounceClickListener { reviewCallback.onPreviewStop(reject, userShowItem.userShow.id) }
            reject.visible()
        }
    }

    fun bindReviewTags(userShowItem: DisplayUserShowItem) {
        val tags = SealedUserShowTag.parse(userShowItem.userShow.reviewTags)
        if (tags.isEmpty()) {
            binding.reviewTagView.gone()
        } else {
            binding.reviewTagView.visible()
            // A title tag with an empty id always leads the list. It is added only when at
            // least one parsed tag exists.
            val tagList = mutableListOf<SealedUserShowTag.UserShowTag>(SealedUserShowTag.UserShowTag("", getString(UserShowStrings.reviewTagsTitle)))
            tagList.addAll(tags)
            // The first read of reviewTagAdapter also sets up the horizontal layout manager and
            // attaches the adapter.
            reviewTagAdapter.setData(tagList, userShowItem)
        }
    }

    fun updateLikeState(newLike: Boolean, likeCount: Long) {
        val binding = binding
        // The arguments only decide whether to redraw. The redraw is skipped when the state
        // matches likedState and the count's plain digits equal the button text; what is drawn
        // comes from LikeManager.getLike.
        if (newLike != likedState || likeCount.toString() != binding.like.text.toString()) {
            val id = likeId
            if (id == null) {
                binding.like.gone()
            } else {
                val info = LikeManager.getLike(id)
                if (info == null) {
                    // No like record in LikeManager for the id hides the button and leaves
                    // likedState unchanged.
                    binding.like.gone()
                } else {
                    binding.like.visible()
                    binding.like.setTextColor(if (info.liked) likedColor else unlikedColor)
                    val icon: Drawable = if (info.liked) {
                        likeIconDrawable.also {
                            // Passes false on the first draw after setLike, because likedState is
                            // still null then, and true when the liked state is redrawn later.
                            it.start(likedState != null)
                        }
                    } else {
                        unlikedIcon
                    }
                    binding.like.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
                    binding.like.text = HighlightTextFormatter.formatCount(info.count)
                    // Once this is set, the click handler can toggle.
                    likedState = info.liked
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached, so a detached view gets no like updates; ones missed
        // meanwhile are not replayed here.
        LikeManager.registerListener(receiver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LikeManager.unregisterListener(receiver)
    }

    fun setLike(id: String) {
        this.likeId = id
        val info = LikeManager.getLike(id)
        this.likedState = null
        // A missing record is passed as unliked with 0 likes. Because likedState is null, the
        // redraw check always passes and the button is drawn at once.
        updateLikeState(info?.liked ?: false, info?.likeCount ?: 0)
    }

    private inner class LikeListener : LikeManager.Listener() {
        override fun onLikeChanged(type: LikeManager.LikeType, id: String, liked: Boolean, likeCount: Long, likedOld: Boolean?) {
            // Updates for other ids or other like types are ignored.
            if (id == likeId && type == LikeManager.LikeType.USER_SHOW) {
                updateLikeState(liked, likeCount)
            }
        }
    }

    /** The review tags of a show, in a row a reviewer picks from. */
    private val reviewTagAdapter by lazy {
        UserShowTagAdapter().also {
            binding.reviewTagView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            binding.reviewTagView.adapter = it
        }
    }

    /** One kind of span in the reply preview: [prepare] resolves its value once, [createSpan] gives a new span. */
    private class SpanStyle(private val resolve: () -> Int, private val make: (Int) -> Any) {
        /**
         * Stays 0 until prepare() runs, so createSpan() before prepare passes 0 to the factory.
         */
        private var value = 0
        fun prepare() {
            value = resolve()
        }
        fun createSpan(): Any = make(value)
    }

    /** The second line break between two replies: a 6dp gap. */
    private fun separatorStyle() = SpanStyle({ resources.dp(6) }) { AbsoluteSizeSpan(it) }

    /** A replier's name and the "more replies" hint, in the liked text colour. */
    private fun nameStyle() = SpanStyle({ getColor(ColorRes.likedText) }) { ForegroundColorSpan(it) }
}
