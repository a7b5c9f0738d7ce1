package editor

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.discovery.ui.SelectorPicDialog
import app.listing.router.SellingDetailNavigator
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.ListContainer
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.databinding.BaseEditActivityBinding
import com.netease.buff.discovery.publish.tool.model.PublishPicItem
import com.netease.buff.widget.view.BuffLoadingView
import emojiconfig.EmojiMode
import emojiinput.EmojiKeyboardHelper
import extensions.setOnClickListenerThrottled
import kotlinx.coroutines.launch
import request.ImageUploadGenTokenRequest.UploadTokenSource
import service.PicUploadManager
import source.PublishSource
import ui.dialog.FormEncoder

/**
 * The screen a post is written on: a title bar and an edit bar that subclasses fill, the text,
 * the pictures, goods and sell orders held by [PicUploadManager], and a publish button that calls
 * [publish]. Subclasses pick what the bars hold and send the post.
 */
abstract class BaseEditActivity : BuffActivity() {

    private lateinit var binding: BaseEditActivityBinding

    val toolbar: ToolbarView get() = binding.toolbar
    val titleBarContainer: ViewGroup get() = binding.titleBarContainer
    val editBarContainer: LinearLayout get() = binding.editBarContainer
    val inputArea: LinearLayout get() = binding.inputArea
    val editText: EditText get() = binding.editText
    val loadingView: BuffLoadingView get() = binding.loadingView

    /** Fills [titleBarContainer]. */
    abstract fun initTitleBar()

    /** Fills [editBarContainer]; the emoji button must be there afterwards. */
    abstract fun initEditBar()

    /** Sends the post (after checking it), typically through [uploadPictures]. */
    abstract fun publish()

    /** Runs once the bars are set up and any saved state is restored. */
    abstract fun onInitialized()

    /** Whether the publish button takes taps. */
    abstract fun getEnabledFlag(): Boolean

    /** The button that opens and closes the emoji panel. */
    abstract fun getEmojiButton(): ImageView

    /** How many pictures a post may hold. */
    abstract fun getMaxPicCount(): Int

    abstract fun getSourceType(): PublishSource.Type

    /** Restores what [onSaveInstanceState] stored, when the screen is recreated. */
    open fun restoreInstanceState(bundle: Bundle) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BaseEditActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initTitleBar()
        initEditBar()
        EmojiKeyboardHelper.bind(binding.root, editText, getEmojiButton(), binding.emojiPanel)
        binding.emojiPanel.setup(this, EmojiMode.MODE_COMMENT) { emoji ->
            if (PicUploadManager.pics.value.size < getMaxPicCount()) {
                PicUploadManager.setPics(PicUploadManager.pics.value + PublishPicItem(
                    id = PublishPicItem.randomId(),
                    typeValue = PublishPicItem.Type.EMOJI.value,
                    emoji = PublishPicItem.EmojiData(emoji.url, !emoji.isGif, !emoji.isSticker, emoji.isBlurred, emoji.isNsfw)
                ))
            }
        }
        binding.publishButton.isEnabled = getEnabledFlag()
        binding.publishButton.setOnClickListenerThrottled { publish() }
        // The picture count opens the picked pictures, to reorder, retry or drop them.
        binding.picturesSummary.setOnClickListenerThrottled {
            if (PicUploadManager.pics.value.isNotEmpty()) {
                SelectorPicDialog(this, getSourceType().tokenSource).apply { setupList() }.show()
            }
        }
        lifecycleScope.launch {
            PicUploadManager.pics.collect { pics -> showPictureCount(binding.picturesSummary, pics.size) }
        }
        savedInstanceState?.let { restoreInstanceState(it) }
        onInitialized()
    }

    private fun showPictureCount(view: TextView, count: Int) {
        view.text = if (count == 0) "" else "$count / ${getMaxPicCount()}"
    }

    /** Opens the system picker for pictures; the result arrives in onActivityResult with [requestCode]. */
    fun pickPictures(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(intent, requestCode)
    }

    /** Opens the goods picker with the goods already picked; it answers "goods selector items". */
    fun pickGoods(requestCode: Int) {
        val intent = Intent().apply {
            component = ComponentName(this@BaseEditActivity, GOODS_PICKER_ACTIVITY)
            putExtra("l", false)
            putExtra("m", getMaxPicCount())
            putExtra("g", FormEncoder.toForm(ListContainer(PicUploadManager.selectedGoods.value.map { FormEncoder.toForm(it) })))
        }
        startActivityForResult(intent, requestCode)
    }

    /** Opens the sell-order picker with the orders already picked; it answers "selling selector items". */
    fun pickSellOrders(requestCode: Int) {
        val selected = FormEncoder.toForm(ListContainer(PicUploadManager.selectedSellOrders.value.map { FormEncoder.toForm(it) }))
        val intent = Intent().apply {
            component = ComponentName(this@BaseEditActivity, SELLING_PICKER_ACTIVITY)
            putExtra("_arg", SellingDetailNavigator.Args(maxCount = 1, multiSelect = false, initSelectorSellOrdersStr = selected, finishOnDone = true))
        }
        startActivityForResult(intent, requestCode)
    }

    /** Adds the pictures of a picker result to the post, up to [getMaxPicCount]. */
    fun onPicturesPicked(data: Intent) {
        val uris = mutableListOf<Uri>()
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris += it }
        } else {
            data.data?.let { uris += it }
        }
        val room = getMaxPicCount() - PicUploadManager.pics.value.size
        val items = uris.take(room.coerceAtLeast(0)).map {
            PublishPicItem(
                id = PublishPicItem.randomId(),
                typeValue = PublishPicItem.Type.LOCAL.value,
                localData = PublishPicItem.LocalData(it.toString())
            )
        }
        PicUploadManager.setPics(PicUploadManager.pics.value + items)
    }

    /** Disables the publish button while a post is being sent. */
    fun setPublishing(publishing: Boolean) {
        binding.publishButton.isEnabled = !publishing && getEnabledFlag()
    }

    /**
     * Uploads the post's local pictures, then runs [onUploaded] (each local picture then has its
     * url in [PicUploadManager.uploadStates]). Publishing stays on until the subclass resets it.
     */
    fun uploadPictures(onUploaded: () -> Unit) {
        setPublishing(true)
        PicUploadManager.startUpload(this, object : PicUploadManager.UploadListener {
            override fun getUploadTokenSource(): UploadTokenSource = getSourceType().tokenSource
            override fun onSuccess() = onUploaded()
            override fun onError(message: String) {
                setPublishing(false)
                toastShort(message)
            }
            override fun onCancel() = setPublishing(false)
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private companion object {
        const val GOODS_PICKER_ACTIVITY = "com.netease.buff.discovery.publish.tool.ui.selector.SelectorGoodsPickerActivity"
        const val SELLING_PICKER_ACTIVITY = "com.netease.buff.discovery.publish.tool.ui.selector.SelectorSellingPickerActivity"
    }
}
