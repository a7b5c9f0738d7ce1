package editor

import android.widget.ImageView
import android.widget.LinearLayout
import source.PublishSource
import upload.LocalUpload.LocalUploadTopicType

/**
 * The editor of an existing post, in the names its subclasses use: the same screen as
 * [BaseEditActivity], its title bar shown only when [showTitleBar] says so.
 */
abstract class PostEditorActivity : BaseEditActivity() {

    open val showTitleBar: Boolean = false

    val contentLayout: LinearLayout get() = inputArea

    abstract fun emojiButton(): ImageView

    abstract fun pictureLimit(): Int

    abstract fun topicTypeOf(): LocalUploadTopicType

    /** Fills the edit bar (see [BaseEditActivity.initEditBar]). */
    abstract fun setupEditBar()

    final override fun initEditBar() {
        if (!showTitleBar) titleBarContainer.visibility = android.view.View.GONE
        setupEditBar()
    }

    final override fun getEmojiButton(): ImageView = emojiButton()

    final override fun getMaxPicCount(): Int = pictureLimit()

    final override fun getSourceType(): PublishSource.Type = topicTypeOf().source

    override fun getEnabledFlag(): Boolean = true

    fun openPictureSelector(requestCode: Int) = pickPictures(requestCode)

    fun openGoodsSelector(requestCode: Int) = pickGoods(requestCode)

    fun openSellingSelector(requestCode: Int) = pickSellOrders(requestCode)

    /** Uploads the local pictures, then runs [send]; see [BaseEditActivity.uploadPictures]. */
    fun runPublish(send: () -> Unit) = uploadPictures(send)
}
