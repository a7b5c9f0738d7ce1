/*
 * Edits one comment or reply draft, then either posts it or hands it back unposted to the screen
 * that opened it. EditorCodec decodes the "_arg" launch extra into a CommentEditor or ReplyEditor.
 * The user can edit the text, attach up to three pictures or emoji, and, when the editor allows
 * it, attach sell orders. The editor, PictureAdapter.items and sellOrdersFlow together hold the
 * draft, and they are copied back into the editor before leaving. The editor is returned with
 * RESULT_OK as a Bundle of post type plus JSON, which callers read back through editorFromResult.
 */
package com.netease.buff.comment_reply.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.netease.buff.R
import com.netease.buff.databinding.ActivityCommentBinding
import com.netease.buff.databinding.ItemCommentPictureBinding as CommentPictureInfoItemBinding
import com.netease.buff.comment_reply.model.CommentEditor
import com.netease.buff.comment_reply.model.CommentPicture
import com.netease.buff.comment_reply.model.CommentRelatedRatingInfo
import com.netease.buff.comment_reply.model.PostEditor
import com.netease.buff.comment_reply.model.RatingSide
import com.netease.buff.comment_reply.model.ReplyEditor
import app.account.AccountManager
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.ListContainer
import com.netease.buff.core.network.MessageResult
import router.CommentAndReplyRouter
import router.CommentRouter
import app.listing.router.SellingDetailNavigator as SellOrderSelectorRouter
import com.netease.buff.market.model.SellOrder
import com.netease.buff.rating.RatingHelper as RatingBinder
import com.netease.buff.rating.StarRatingView
import com.netease.buff.widget.adapter.paging.Identifiable

import decoration.SpacingItemDecoration

import emojiconfig.EmojiMode

import emojiinput.EmojiKeyboardHelper

import extensions.appendSpanned
import extensions.disable
import extensions.enable
import util.clicked
import util.dpToPx
import extensions.getColorCompat
import extensions.gone
import extensions.hideKeyboard
import extensions.launchOnUI
import extensions.showKeyboard
import extensions.visible
import extensions.withIOContext

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

import app.endpoints.OkResult

import span.TagSpan as DrawableTextSpan

import ui.dialog.DelayHelper as Delays
import ui.dialog.FormEncoder as JsonHelper
import adapter.BaseListAdapter

/**
 * 该类用于展示评论编辑页面。
 */
class CommentActivity : BuffActivity() {
    /**
     * Assigned in onCreate before any listener or lifecycle callback reads it.
     */
    private lateinit var binding: ActivityCommentBinding

    /**
     * Decoded lazily from the launching intent on first access. Decoding throws if the "_arg"
     * extra is missing or its type value matches no PostType.
     */
    private val editor: PostEditor<*> by lazy {
        EditorCodec.decodeEditor(intent)
    }

    /**
     * Owns the attached pictures. Its items list is the source for the send-button state and for
     * the pictures copied into the editor.
     */
    private val adapter: PictureAdapter by lazy {
        PictureAdapter(this@CommentActivity, emptyList())
    }

    /**
     * Current sell-order selection. It is seeded from the editor in onCreate and replaced from
     * onActivityResult. Each new value is rendered through SellOrderCollector when sell orders are
     * allowed.
     */
    private var sellOrdersFlow: MutableStateFlow<List<SellOrder>> = MutableStateFlow(emptyList())

    private val commentBundle: CommentAndReplyRouter.CommentArgs? by lazy {
        intent?.getSerializableExtra("_arg") as? CommentAndReplyRouter.CommentArgs
    }

    /**
     * Rating details used by onClickSell to set up the star rating row; null when the launch
     * arguments carry no rating.
     */
    private val subjectBundle: CommentAndReplyRouter.RatingInfo? by lazy {
        commentBundle?.ratingInfo
    }

    /**
     * Saves the unsent draft into the editor and returns it to the caller without posting. Content
     * is first set to the whitespace-collapsed text, then prepareEditorContent overwrites it with
     * only the trimmed text. The returned draft therefore keeps inner line breaks.
     */
    private fun backPressed() {
        val currentBinding = binding

        currentBinding.commentEditor.hideKeyboard()
        val subtitleText = binding.commentEdit.text

        val resultEditor = editor
        resultEditor.content = prepareCommentContent(binding.commentEdit.text.toString())
        editor.pictures = adapter.items
        editor.sellOrders = sellOrdersFlow.value

        // For a reply, this also clears toUser and replyId when the reply tag span has been
        // deleted from the text.
        prepareEditorContent(subtitleText!!)

        val intent = Intent()
        intent.putExtras(EditorCodec.encodeEditor(editor))
        setResult(RESULT_OK, intent)
        finish()
        // Replaces the exit animation so the screen closes without the default transition.
        overridePendingTransition(0, R.anim.base_anim_activity_none)
    }

    /**
     * Pictures and emoji share this path, so both count toward the limit of three; a fourth
     * attempt only shows a toast. The picture row is hidden when empty, and the send state is
     * refreshed because a picture alone makes the draft sendable.
     */
    private fun addPicture(item: CommentPicture) {
        if (adapter.items.size < 3) {
            adapter.addItem(item)
        } else {
            toastShort(getString(R.string.comment_pictures_max_note))
        }

        if (adapter.items.isEmpty()) {
            binding.pictureInputContainer.gone()
        } else {
            binding.pictureInputContainer.visible()
        }

        refreshWordCount(binding.commentEdit.text.toString(), adapter.items)
    }

    /**
     * Called from a picture view holder with its adapter position. It keeps the row visibility and
     * the send state in step with the remaining pictures.
     */
    private fun removePicture(index: Int) {
        adapter.removeItemAt(index)

        if (adapter.items.isEmpty()) {
            binding.pictureInputContainer.gone()
        } else {
            binding.pictureInputContainer.visible()
        }

        refreshWordCount(binding.commentEdit.text.toString(), adapter.items)
    }

    /**
     * Sets the send button and remaining-character counter from the normalized text length against
     * the configured commentTextLimitMax. Example with a limit of 200: 195 characters leave 5, so
     * the count shows in dark gray and send stays enabled. 205 characters leave -5, shown in
     * orange, and send is disabled. 150 characters leave 50, so the counter is hidden. Blank text
     * with no pictures disables send outright.
     */
    private fun refreshWordCount(commentText: String, pictureItems: List<CommentPicture>) {
        if (commentText.isBlank() && pictureItems.isEmpty()) {
            binding.commentSend.disable()
            binding.textSizeCount.gone()
        } else {
            val validateCommentText = prepareCommentContent(commentText)
            val leftCount = PersistentConfig.appConfigOrDefault.appDataConfig.commentTextLimitMax - validateCommentText.length
            if (leftCount < 0) {
                binding.commentSend.disable()
                binding.textSizeCount.visible()
                binding.textSizeCount.text = leftCount.toString()
                binding.textSizeCount.setTextColor(getColorCompat(R.color.base_orange))
            } else if (leftCount <= 10) {
                binding.commentSend.enable()
                binding.textSizeCount.visible()
                binding.textSizeCount.text = leftCount.toString()
                binding.textSizeCount.setTextColor(getColorCompat(R.color.base_dark_gray))
            } else {
                binding.commentSend.enable()
                binding.textSizeCount.gone()
            }
        }
    }

    /**
     * Stores the trimmed raw text without collapsing whitespace. For a ReplyEditor, if no
     * DrawableTextSpan remains in the text, the reply target is dropped so the post no longer
     * points at that user.
     */
    private fun prepareEditorContent(commentText: Editable) {
        val currentEditor = editor
        currentEditor.content = binding.commentEdit.text.toString().trim()
        if (currentEditor is ReplyEditor) {
            val ss = commentText.getSpans(0, commentText.length - 1, DrawableTextSpan::class.java)
            if (ss == null || ss.isEmpty()) {
                currentEditor.toUser = null
                currentEditor.replyId = null
            }
        }
    }

    /**
     * Despite its name, this configures the match-rating row. It is shown only for a CommentEditor
     * whose targetType is MATCH_RATING, and hidden otherwise.
     */
    private fun onClickSell() {
        val commentEditor = editor as? CommentEditor
        if (commentEditor != null && commentEditor.targetType == CommentRouter.TargetType.MATCH_RATING.value) {
            val itemId = subjectBundle?.ratingId ?: ""
            RatingBinder.bind(
                    this@CommentActivity,
                    binding.starRatingView,
                    commentEditor.ratingInfo,
                    itemId
            )

            binding.ratingPlayerName.text = subjectBundle?.playerName ?: ""
            // A null or true isLeft gives the blue style; only an explicit false gives yellow.
            binding.starRatingView.setLightUpDrawableStyle((
                    if (subjectBundle?.isLeft != false) {
                        StarRatingView.LightUpStyle.BLUE
                    } else {
                        StarRatingView.LightUpStyle.YELLOW
                    })
            )
            // A star count cached under the view's rating business id wins over the starCount from
            // the launch arguments. With neither, the count starts at 0.
            val id = binding.starRatingView.getRatingBusinessId()
            val default = subjectBundle?.starCount ?: 0
            var value = default
            if (id != null) {
                val cachedCount = RatingBinder.cachedStarCount(id)
                if (cachedCount != null) value = cachedCount
            }
            binding.starRatingView.updateStarLightUpCount(value)
            binding.starRatingView.visible()
            binding.starRatingViewDivider.visible()
            binding.ratingPlayerName.visible()
        } else {
            binding.starRatingView.gone()
            binding.starRatingViewDivider.gone()
            binding.ratingPlayerName.gone()
        }
    }

    /**
     * Trims the text and collapses every run of whitespace or newlines into one space, e.g. "
     * good\n\n  item " becomes "good item". Length checks and posting use this form.
     */
    private fun prepareCommentContent(commentText: String): String {
        return commentText.trim().replace("[\n\\s]+".toRegex(), " ")
    }

    /**
     * Posts the draft unless it has neither text nor pictures. prepareEditorContent runs first,
     * and its trimmed content is then overwritten with the normalized text, so this order decides
     * what is sent.
     */
    private fun sendComment() {
        val commentText = prepareCommentContent(binding.commentEdit.text.toString())
        if (commentText.isBlank() && adapter.items.isEmpty()) {
            return
        }

        binding.commentSend.startLoading()
        prepareEditorContent(binding.commentEdit.text!!)
        editor.content = commentText
        editor.pictures = adapter.items
        editor.sellOrders = sellOrdersFlow.value
        launchOnUI {
            // keeps the loading state visible for a minimum time
            val minimumDelay = Delays.MinimumDelay()
            // The network post runs on the IO context while the minimum delay runs alongside it,
            // so a fast response still shows the loading state briefly.
            val result = withIOContext { SubmitCommentTask(this@CommentActivity).run() }
            minimumDelay.await()
            // A MessageResult carries a server message: it is shown and the button leaves loading
            // so the user can retry.
            if (result is MessageResult) {
                toastLong(result.message)
                binding.commentSend.stopLoading()
            } else if (result is OkResult) {
                if (commentBundle?.showSuccessToast == true) {
                    toastShort(getString(R.string.comment_post_success))
                }
                // On success the response data must implement Identifiable; its uniqueId
                // identifies the new post.
                val uniqueId = (result.data as Identifiable).uniqueId
                onReceiveComment(uniqueId, commentText)
            }
        }
    }

    /**
     * Lets the editor record the posted id, text and current star count. It then clears the draft
     * content, pictures, sell orders and any reply target, and returns the empty editor. The
     * caller's stored draft is therefore reset after a successful post.
     */
    private fun onReceiveComment(
            id: String,
            content: String
    ) {
        val commentEditor = editor
        binding.commentEditor.hideKeyboard()
        commentEditor.onPosted(
                id, content, binding.starRatingView.starLightUpCount
        )

        val intent = Intent()
        commentEditor.content = ""
        commentEditor.pictures = emptyList()
        commentEditor.sellOrders = emptyList()

        if (commentEditor is ReplyEditor) {
            commentEditor.toUser = null
            commentEditor.replyId = null
        }
        intent.putExtras(EditorCodec.encodeEditor(commentEditor))
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition(0, R.anim.base_anim_activity_none)
    }

    /**
     * Invoked only inside withIOContext from sendComment, so the editor's post() runs off the main
     * thread.
     */
    class SubmitCommentTask(private val activity: CommentActivity) {
        suspend fun run() = activity.editor.post()
    }

    /**
     * Converts between launch arguments, editors and result Bundles. A result Bundle holds a
     * PostType under "type" and the editor's JSON under "data". encodeEditor writes that pair and
     * decodeEditor(Bundle) reads it back.
     */
    companion object EditorCodec {
        private const val _KEY_INPUT_TYPE = "type"
        private const val _KEY_INPUT_DATA = "data"

        /**
         * Only CommentEditor and ReplyEditor are written. Any other PostEditor subtype yields an
         * empty Bundle, which decodeEditor(Bundle) cannot read.
         */
        fun encodeEditor(commentEditor: PostEditor<*>): Bundle {
            val bundle = Bundle()
            if (commentEditor is CommentEditor) {
                bundle.putSerializable(
                        _KEY_INPUT_TYPE,
                        CommentAndReplyRouter.PostType.COMMENT
                )
                bundle.putString(
                        _KEY_INPUT_DATA,
                        JsonHelper.converter().moshi().adapter(
                                CommentEditor::class.java
                        ).toJson(commentEditor)
                )
            } else if (commentEditor is ReplyEditor) {
                bundle.putSerializable(_KEY_INPUT_TYPE, CommentAndReplyRouter.PostType.REPLY)
                bundle.putString(
                        _KEY_INPUT_DATA,
                        JsonHelper.converter().moshi().adapter(
                                ReplyEditor::class.java
                        ).toJson(commentEditor)
                )
            }

            return bundle
        }

        /**
         * Builds a fresh editor from the CommentArgs launch extra. The argument type is matched
         * against each PostType value, and no match throws.
         */
        fun decodeEditor(intent: Intent): PostEditor<*> {
            val commentBundle = (intent.getSerializableExtra("_arg") as? CommentAndReplyRouter.CommentArgs)!!

            val type = commentBundle.type
            return when (CommentAndReplyRouter.PostType.values().firstOrNull {
                it.value == type
            }!!) {
                CommentAndReplyRouter.PostType.COMMENT -> {
                    CommentEditor(
                            commentBundle.content,
                            CommentPicture.fromJsonList(commentBundle.pictures),
                            commentBundle.allowSellOrders,
                            decodeSellOrders(commentBundle.sellOrders),
                            commentBundle.rootId,
                            commentBundle.targetId,
                            commentBundle.goodsName,
                            commentBundle.ratingInfo?.ratingId,
                            commentBundle.ratingInfo?.let {
                                // Rating info is attached only when the arguments carry one. It
                                // reuses targetId, and maps isLeft to RatingSide.LEFT or RIGHT.
                                CommentRelatedRatingInfo(
                                        commentBundle.targetId,
                                        it.ratingId,
                                        it.playerName,
                                        if (it.isLeft) RatingSide.LEFT else RatingSide.RIGHT,
                                        it.starCount
                                )
                            },
                            mentions = commentBundle.mentions
                    )
                }

                CommentAndReplyRouter.PostType.REPLY -> {
                    ReplyEditor(
                            commentBundle.content,
                            CommentPicture.fromJsonList(commentBundle.pictures),
                            commentBundle.allowSellOrders,
                            decodeSellOrders(commentBundle.sellOrders),
                            commentBundle.rootId,
                            commentBundle.targetId,
                            commentBundle.replyUserId!!,
                            commentBundle.replyUser,
                            commentBundle.goodsId,
                            commentBundle.goodsName
                    )
                }
            }
        }

        /**
         * Reads the editor that this activity returned in its result Intent; the extras must
         * exist.
         */
        fun editorFromResult(data: Intent): PostEditor<*> {
            return decodeEditor(data.extras!!)
        }

        /**
         * Inverse of encodeEditor. It throws if the JSON string is missing, the type is absent, or
         * parsing returns null.
         */
        fun decodeEditor(bundle: Bundle): PostEditor<*> {
            val data = bundle.getString(_KEY_INPUT_DATA)!!
            val editor = when (bundle.getSerializable(_KEY_INPUT_TYPE) as CommentAndReplyRouter.PostType) {
                CommentAndReplyRouter.PostType.COMMENT -> {
                    JsonHelper.converter().fromJson(
                            data, CommentEditor::class.java, false, false
                    )
                }

                CommentAndReplyRouter.PostType.REPLY -> {
                    JsonHelper.converter().fromJson(
                            data, ReplyEditor::class.java, false, false
                    )
                }
            }
            return editor!!
        }

        /**
         * Sell orders travel as two-level JSON: a ListContainer whose items are themselves
         * SellOrder JSON strings. A null input gives an empty list, and entries that fail to parse
         * are dropped.
         */
        fun decodeSellOrders(jsonTmp: String?): List<SellOrder> {
            val searchJson = jsonTmp ?: return emptyList()

            val orders = JsonHelper.converter()
                    .fromJson(
                            searchJson,
                            ListContainer::class.java,
                            false,
                            false
                    )
                    ?.let { container ->
                        container.items.mapNotNull { id ->
                            JsonHelper.converter()
                                    .fromJson(
                                            id,
                                            SellOrder::class.java,
                                            false,
                                            false
                                    )
                        }
                    }
            return orders ?: emptyList()
        }

        /**
         * Inverse of decodeSellOrders. Each order is serialized to its own JSON string, and the
         * list of strings is wrapped in a ListContainer.
         */
        fun encodeSellOrders(sellOrders: List<SellOrder>): String {
            val lastOrderSet = sellOrders.map {
                JsonHelper.toJson(it)
            }
            return JsonHelper.toJson(ListContainer(lastOrderSet))
        }
    }

    /**
     * Horizontal list of attached pictures. The activity reference lets each item's remove action
     * call back into removePicture.
     */
    internal class PictureAdapter(private val activity: CommentActivity, list: List<CommentPicture>) :
            BaseListAdapter<CommentPicture>(list) {

        override fun getItemLayout(position: Int): Int {
            return R.layout.comment_picture_info_item
        }

        /** The pictures shown, in order. */
        var items: List<CommentPicture> = list
            private set

        /**
         * Replaces items with a new list rather than mutating it, then submits that list to the
         * base adapter.
         */
        fun addItem(item: CommentPicture) {
            items = items + item
            submit(items)
        }

        fun removeItemAt(index: Int) {
            // Removes by position. An index outside the list leaves the items unchanged, though it
            // is still resubmitted.
            items = items.filterIndexed { i, _ -> i != index }
            submit(items)
        }

        override fun createViewHolder(containerView: View): BaseListAdapter.ViewHolder<CommentPicture> {
            return CommentPictureViewHolder(
                    CommentPictureInfoItemBinding.bind(containerView)
            ) { position ->
                activity.removePicture(
                        position
                )
            }
        }
    }

    /**
     * Renders each emitted sell-order list into the related sell-order container. Because the
     * source is a StateFlow, the current value is rendered as soon as collection starts.
     */
    class SellOrderCollector(private val activity: CommentActivity) : FlowCollector<List<SellOrder>> {
        override suspend fun emit(value: List<SellOrder>) {
            activity.binding.relatedSellOrderContainer.render(value)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be set before anything below touches views, including the lazy adapter
        // setup and addPicture.
        binding = ActivityCommentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The layout draws edge to edge, so the listener below pads the root's bottom by the
        // keyboard or system-bar inset. This keeps the input panel above the keyboard.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        binding.root.viewTreeObserver.addOnGlobalLayoutListener {
            ViewCompat.getRootWindowInsets(binding.root)
                    ?.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars())
                    ?.let {
                        binding.root.updatePadding(bottom = it.bottom)
                    }
        }

        // A touch on the surrounding content area closes the screen and keeps the draft. The
        // isFinishing check stops repeated touch events from returning the result twice.
        binding.contentView.setOnTouchListener { _, _ ->
            if (!this@CommentActivity.isFinishing) {
                backPressed()
            }
            true
        }
        // The editor and input panel consume their own touches, so taps inside them are not
        // treated as taps outside.
        binding.commentEditor.setOnTouchListener { _, _ -> true }
        binding.inputPanel.setOnTouchListener { _, _ -> true }
        binding.commentEdit.showKeyboard()

        // The text, pictures and sell orders are restored from the decoded editor. The picture row
        // is filled through addPicture, so the limit of three and row visibility apply.
        when (editor) {
            is CommentEditor -> {
                binding.commentEdit.setText(editor.content)
                binding.pictureInputContainer.removeAllViews()
                editor.pictures.forEach {
                    addPicture(it)
                }
                sellOrdersFlow.value = editor.sellOrders
            }

            is ReplyEditor -> {
                // For a reply, a single space is prepended and drawn as a tag with the target
                // user's nickname. prepareEditorContent later checks for this span to decide
                // whether the reply target survives.
                val editorBuilder = SpannableStringBuilder()
                (editor as ReplyEditor).toUser?.also {
                    editorBuilder.appendSpanned(
                            " ",
                            DrawableTextSpan(
                                    ColorDrawable(Color.TRANSPARENT),
                                    getString(R.string.comment_reply_title, it.nickname) + ":",
                                    getColorCompat(R.color.base_dark_gray),
                                    dpToPx(resources, 13),
                                    0,
                                    dpToPx(resources, 4)
                            ))
                }
                editorBuilder.appendSpanned(editor.content)
                binding.commentEdit.setText(editorBuilder)
                binding.pictureInputContainer.removeAllViews()
                editor.pictures.forEach {
                    addPicture(it)
                }
                sellOrdersFlow.value = editor.sellOrders
            }
        }

        val textCursor = binding.commentEdit
        // Puts the cursor after any restored text so typing continues at the end.
        textCursor.setSelection(textCursor.text?.length ?: 0)

        binding.commentEdit.setOnEditorActionListener { _, actionId, _ ->
            var isConsumed = false
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendComment()
                isConsumed = true
            }
            isConsumed
        }

        // Runs before the keyboard handles keys. Back saves and returns the draft, and Enter is
        // swallowed so a hardware Enter cannot add a line break.
        binding.commentEdit.setOnKeyPreImeListener { keyCode, _ ->
            var isConsumed = false
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                backPressed()
                isConsumed = true
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                isConsumed = true
            }
            isConsumed
        }

        binding.commentSend.clicked { sendComment() }

        // Sets the initial send state from the restored draft, before the watcher takes over for
        // later edits.
        refreshWordCount(editor.content, editor.pictures)
        binding.commentEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                refreshWordCount(s.toString(), adapter.items)
            }
        })

        val emojiView = binding.emojiSelectorView
        val colorScheme = EmojiMode.MODE_COMMENT
        // An emoji picked from the selector becomes an attached picture, so it goes through
        // addPicture and counts toward the three-picture limit.
        emojiView.setup(this@CommentActivity, colorScheme) { selectedEmoji ->
            addPicture(
                    CommentPicture(
                            selectedEmoji.url, selectedEmoji.isGif, selectedEmoji.isSticker, selectedEmoji.name
                    )
            )
        }

        EmojiKeyboardHelper.bind(
                binding.contentView,
                binding.commentEdit,
                binding.addEmoji,
                binding.emojiSelectorView
        )

        // Keeps the emoji toggle icon matched to whether the emoji panel is visible after each
        // layout pass.
        binding.emojiSelectorView.viewTreeObserver.addOnGlobalLayoutListener {
            binding.addEmoji.setImageResource(
                    if (binding.emojiSelectorView.visibility == View.VISIBLE) {
                        R.drawable.cp_icon_emoji
                    } else {
                        R.drawable.cp_icon_comment_20px
                    }
            )
        }

        // Adapter, horizontal layout and spacing are attached only once. Pictures added above were
        // held in the lazily created adapter before it was attached here.
        if (binding.pictureInputContainer.adapter == null) {
            binding.pictureInputContainer.adapter = adapter
            binding.pictureInputContainer.layoutManager = LinearLayoutManager(
                    this@CommentActivity, RecyclerView.HORIZONTAL, false)
            binding.pictureInputContainer.addItemDecoration(
                    SpacingItemDecoration(dpToPx(resources, 4), 0)
            )
        }

        // Sell orders can be attached only when the editor allows it. The selector is opened with
        // request code 1 from the add button, and with request code 2 from the existing-order
        // container. Both codes are read back in onActivityResult.
        if (editor.allowAddSellOrder) {
            binding.addSelling.visible()
            binding.addSelling.clicked {
                if (AccountManager.isLoggedIn()) {
                    SellOrderSelectorRouter.open(
                            this@CommentActivity,
                            true,
                            9,
                            sellOrdersFlow.value,
                            1
                    )
                } else {
                    toastShort(getString(R.string.please_login))
                }
            }
            binding.relatedSellOrderContainer.clicked {
                SellOrderSelectorRouter.launchForResult(
                        this@CommentActivity,
                        true,
                        9,
                        sellOrdersFlow.value,
                        2
                )
            }
            // Collection lasts as long as this UI coroutine is active and redraws the container on
            // every sell-order change.
            launchOnUI {
                sellOrdersFlow.collect(SellOrderCollector(this@CommentActivity))
            }
        } else {
            binding.addSelling.gone()
        }

        // Runs last, after the editor and rating arguments are available, to show or hide the
        // rating row.
        onClickSell()
    }

    public override fun onResume() {
        super.onResume()

        // The keyboard is kept down while the emoji panel is open. Otherwise it is reopened after
        // 200 ms.
        if (binding.emojiSelectorView.visibility == View.VISIBLE) {
            binding.commentEdit.hideKeyboard()
        } else {
            launchOnUIDelayed(200L) {
                binding.commentEdit.showKeyboard()
            }
        }
    }

    public override fun onPause() {
        super.onPause()
        binding.commentEdit.hideKeyboard()
    }

    /**
     * Handles both sell-order selector request codes alike. It parses the returned selection with
     * the same two-level JSON format as decodeSellOrders and replaces the current sell orders. A
     * cancelled or empty result leaves them unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1, 2 -> {
                if (resultCode != RESULT_OK || data == null) {
                    return
                }
                val ids = data.getStringExtra("selling selector items") ?: ""
                val values = JsonHelper.converter().fromJson(
                        ids,
                        ListContainer::class.java,
                        false,
                        false
                )
                // Setting the flow value triggers SellOrderCollector to re-render the container.
                // Entries that fail to parse are dropped.
                sellOrdersFlow.value = values?.items
                        ?.mapNotNull {
                            JsonHelper.converter().fromJson(
                                    it,
                                    SellOrder::class.java,
                                    false,
                                    false
                            )
                        }
                        ?: emptyList()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The draft is saved and the result set before the system's default back handling runs.
     */
    override fun onBackPressed() {
        backPressed()
        super.onBackPressed()
    }

}
