/*
 * Lets the user edit an existing user show: it reads a game id and a JSON-encoded
 * DisplayUserShowItem from intent extras, then fills the title field, cover image, goods list and
 * tag selector from them. The publish button checks the input and sends a ModifyRequest on a
 * background coroutine. Picker results returned with request code 0 swap one goods slot in the
 * adapter. After a successful request and the user's confirmation, the new goods, title and tag
 * are written back into the same item, which is returned as JSON under "u" for parseResult to
 * decode. Callers open the screen through launch with their own request code.
 */
package com.netease.buff.usershow.modify

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.buff.R
import com.netease.buff.usershow.publish.UserShowPickerActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import adapters.UserShowModifyAdapter
import com.netease.buff.databinding.UserShowModifyBinding
import decoration.SpacingItemDecoration
import tracking.PageViewTracker as MessageDialog
import extensions.appendSpanned
import ext.beGone
import ext.beVisible
import ext.colorInt
import ext.dimenPixel
import extensions.dp
import ext.highlight
import coroutine.launchCoroutine
import extensions.loadImage
import extensions.onClick as onClicked
import extensions.asyncIO as runDeferred
import extensions.show
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import app.game.GameConfig
import requests.ModifyRequest
import app.endpoints.OkResult
import tracking.Analytics
import ui.dialog.DialogBuilderHelper as DialogHelper
import ui.dialog.FormEncoder
import ui.dialog.HighlightTextFormatter

class UserShowModifyActivity : BuffActivity() {

    override val pvTitleRes: Int = R.string.user_show_modify_title

    // region: Arguments
    private val gameId by lazy {
        // The `!!` throws if the "game" extra is missing. Because this is lazy, the extra is first
        // read when onCreate builds the adapter or parses tags.
        intent.getStringExtra("game")!!
    }

    /**
     * Decodes the extra that createIntent writes. A missing extra and a null decode both end in
     * IllegalArgumentException, so the screen cannot run without an item.
     */
    private val userShowItem by lazy {
        intent.getStringExtra("user_show_item")?.let {
            FormEncoder.store.fromJson(
                it,
                com.netease.buff.usershow.network.model.DisplayUserShowItem::class.java,
                false,
                false
            ) as DisplayUserShowItem?
        } ?: throw IllegalArgumentException("userShowItem should not be null")
    }

    // endregion

    private lateinit var binding: UserShowModifyBinding

    /**
     * Lazy, so it is built only once the intent can be read. It is built from the item's goods and
     * the game id.
     */
    private val adapter by lazy { UserShowModifyAdapter(userShowItem.userShow.goods, gameId) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            0 -> {
                // A cancelled pick, or one with no data intent, leaves the list unchanged.
                if (resultCode != Activity.RESULT_OK) {
                    return
                }
                val intent = data ?: return
                val goods = UserShowPickerActivity.getGoodsFromIntent(intent)
                // The picker's hash key holds the adapter position to replace, so it must be a
                // decimal integer string.
                val position = UserShowPickerActivity.getHashKeyFromIntent(intent).toInt()
                if (goods != null) {
                    val item = MarketGoodsPreviewItem.asPreviewItem(goods)
                    // If the picked goods is already in the list, a toast is shown and nothing is
                    // replaced, so the same goods cannot appear twice.
                    if (adapter.contains(item)) {
                        toastLong(getString(R.string.duplicate_goods_error), false)
                    } else {
                        adapter.replace(position, item)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserShowModifyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // region: Toolbar 标题
        binding.toolbar.setTitle(getString(R.string.user_show_modify_title))
        // endregion

        // region: 顶部提示信息
        val description = binding.description
        // LinkMovementMethod makes the clickable span added by appendLinks respond to taps. The
        // transparent highlight means pressing it draws no background.
        description.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        description.highlightColor = android.graphics.Color.TRANSPARENT
        description.text = android.text.SpannableStringBuilder().also {
            it.appendSpanned(description.highlight(R.string.tip_text))
            // The text is built in order: the first tip, then the link, then the second tip.
            // Tapping the link reports event "16481".
            HighlightTextFormatter.appendLinks(
                it,
                description.resources,
                listOf(description.highlight(R.string.link_text).toString() to "16481"),
                onClick = { _, _ ->
                    Analytics.report(this, eventId = "16481")
                }
            )
            it.appendSpanned(description.highlight(R.string.tip_text2))
        }
        // endregion

        // region: 标题修改区域
        binding.titleEdit.hint = getText(R.string.hint_text)

        // Fills the field with the current description so the user edits it rather than retyping
        // it.
        binding.titleEdit.setText(SpannableStringBuilder(userShowItem.userShow.description))
        // endregion

        // region: 图文信息
        binding.addPhoto.loadImage(userShowItem.userShow.iconUrl)
        // The existing icon is only displayed here and cannot be tapped to choose a new one.
        binding.addPhoto.isClickable = false
        binding.loadingView.show()
        binding.recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = adapter
        adapter.setItems(userShowItem.userShow.goods)
        binding.recyclerView.addItemDecoration(
            SpacingItemDecoration(
                dimenPixel(R.dimen.user_show_grid_spacing),
                resources.colorInt(R.color.user_show_tag),
                resources.dp(12),
                resources.dp(12)
            )
        )
        // endregion

        binding.publish.text = getString(R.string.publish_label)

        // region: 专区标签
        val tags = binding.tagView.parseTags(gameId, resources)
        // When the game yields no tags the selector is hidden. Otherwise it is shown with the
        // item's current tag preselected.
        if (tags.isEmpty()) {
            binding.tagView.beGone()
        } else {
            binding.tagView.beVisible()
            binding.tagView.setTags(tags, userShowItem.tagId)
        }
        // endregion

        // region: 修改按钮及相关点击事件
        binding.publish.onClicked {
            // Checks run in order: first there must be selectable content, then the title must be
            // at most 24 characters. For example, a 25-character title shows the hint as a toast
            // and sends nothing.
            if (!adapter.hasSelectable()) {
                toastLong(getString(R.string.empty_content_error))
                return@onClicked
            }

            val title = binding.titleEdit.text.toString()
            if (title.length > 24) {
                toastLong(binding.titleEdit.hint)
                return@onClicked
            }

            // Returns at once because the request runs in a coroutine, so the keyboard is hidden
            // while the request is still pending.
            modifyUserShow(title, userShowItem.id, adapter.tagIds())
            // 隐藏输入法
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.publish.windowToken, 0)
        }
        // endregion
    }

    /**
     * Puts the button into its loading state, sends the request off the main thread, then handles
     * the result. The tag id is read from the tag view at send time, not from the tagList
     * argument.
     */
    private fun modifyUserShow(title: String, userShowId: String, tagList: List<String>) {
        binding.publish.startLoading()
        launchCoroutine {
            val result = runDeferred {
                // Uses the stored app id when the game id has no matching app id.
                val appId = GameConfig.findAppIdByGameId(gameId) ?: PersistentConfig.appId
                ModifyRequest(
                    appId,
                    title,
                    userShowId,
                    tagList,
                    binding.tagView.userShowTagId
                ).send()
            }.await()
            when (result) {
                is MessageResult<*> -> {
                    // A message result is shown to the user, and the button leaves its loading
                    // state so the user can try again.
                    toastLong(result.message)
                    binding.publish.stopLoading()
                }
                is OkResult<*> -> {
                    MessageDialog(activity, getPvTitleOrEmpty(), getString(R.string.publish_label)).track()
                    // The server has already accepted the change. Because the dialog cannot be
                    // cancelled, only confirming writes the result back and closes the screen.
                    binding.publish.finishLoading()
                    DialogHelper.create(activity)
                        .setMessage(getString(R.string.publish_success_title))
                        .setPositiveButton(R.string.confirm_label) { _, _ ->
                            userShowItem.userShow.goods.clear()
                            // The selected items replace the goods inside the item's own list.
                            // Then the title and tag are set on the same object, so the JSON
                            // returned to the caller reflects the edit.
                            userShowItem.userShow.goods.addAll(adapter.selectedItems())
                            userShowItem.userShow.description = title
                            userShowItem.tagId = binding.tagView.userShowTagId
                            setResult(Activity.RESULT_OK, Intent().also { intent ->
                                intent.putExtra(
                                    "u",
                                    FormEncoder.store.toJson(userShowItem)
                                )
                            })
                            finish()
                        }
                        .setCancelable(false)
                        .show()
                }
            }
        }
    }

    companion object {

        /**
         * The extra keys written here must match those read by the lazy gameId and userShowItem
         * properties.
         */
        private fun createIntent(
            context: Context,
            userShowItem: com.netease.buff.usershow.network.model.DisplayUserShowItem,
            gameId: String
        ): Intent {
            return Intent(context, UserShowModifyActivity::class.java).also { intent ->
                intent.putExtra("game", gameId)
                intent.putExtra(
                    "user_show_item",
                    FormEncoder.store.toJson(userShowItem)
                )
            }
        }

        fun launch(
            launchable: ActivityLaunchable,
            userShowItem: com.netease.buff.usershow.network.model.DisplayUserShowItem,
            gameId: String,
            requestCode: Int
        ) {
            // Results come back to the caller's onActivityResult with the requestCode given here.
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, userShowItem, gameId), requestCode)
        }

        /**
         * Reads the "u" extra that is set only after a confirmed success. It returns null when
         * that extra is absent.
         */
        fun parseResult(intent: Intent): com.netease.buff.usershow.network.model.DisplayUserShowItem? {
            return intent.getStringExtra("u")?.let {
                FormEncoder.store.fromJson(
                    it,
                    com.netease.buff.usershow.network.model.DisplayUserShowItem::class.java,
                    false,
                    false
                ) as DisplayUserShowItem?
            }
        }
    }
}
