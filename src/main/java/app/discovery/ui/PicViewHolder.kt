/*
 * Shows one picture of a post being composed and handles taps on it. bind stores the item and
 * draws it by type: a local file with upload progress, a remote URL thumbnail, or an emoji; any
 * other type, or missing data, hides the whole cell. Upload state is not kept here but read from
 * PicUploadManager.uploadStates by item id, in updateProgress, in the click handlers and in
 * isSwitchable. The click handlers are set once in init and act on whatever item was bound last.
 */
package app.discovery.ui

import util.DimensionUtils
import util.ViewUtils
import image.PicImageLoader
import image.BannerImageCallback
import android.net.Uri
import app.listing.router.ActivityNavigator
import app.market.itemswitch.ItemSwitchContract
import com.netease.buff.core.BuffActivity
import com.netease.buff.discovery.publish.tool.model.PublishPicItem
import display.ScreenUtils
import request.ImageUploadGenTokenRequest.UploadTokenSource
import service.PicUploadManager
import ui.dialog.ImageUrlResolver
import ui.dialog.MediaTypeDetector
import ui.dialog.PicMediaType
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.widget.util.share.PictureSource
import gallery.GalleryModels.EmojiPreviewParams
import gallery.GalleryModels.UrlPreviewParams
import res.PlaceholderRes
import res.StringRes
import com.netease.buff.databinding.ItemPicBinding
import state.UploadState

/**
 * ViewHolder for a single picture item in the discovery/publish pic grid.
 */
class PicViewHolder(
    val binding: ItemPicBinding,
    private val uploadTokenSource: UploadTokenSource
) : RecyclerView.ViewHolder(binding.root), ItemSwitchContract {

    /**
     * Last item passed to bind. Until the first bind it is null, so both click handlers do nothing
     * and isSwitchable returns true.
     */
    private var currentItem: PublishPicItem? = null

    /**
     * The root and delete button are shown again on every bind because a recycled holder may have
     * had its root hidden by an earlier item with no data.
     */
    fun bind(picItem: PublishPicItem) {
        currentItem = picItem
        ViewUtils.show(binding.root)
        ViewUtils.show(binding.delete)
        when (picItem.type) {
            PublishPicItem.Type.LOCAL -> {
                // The label is shown only when the file's detected media type is GIF.
                val mediaType = MediaTypeDetector.detect(picItem.file)
                if (mediaType == PicMediaType.GIF) {
                    ViewUtils.show(binding.label)
                    binding.label.text = ViewUtils.getString(binding.root, StringRes.picLabel)
                } else {
                    ViewUtils.hide(binding.label)
                }

                // A LOCAL item is expected to carry a file; the non-null assertion throws if it
                // does not.
                val file = picItem.file!!
                ViewUtils.loadPicture(binding.addPicture, file.absolutePath, placeholderDrawable)
                updateProgress(picItem)
            }
            PublishPicItem.Type.URL -> {
                val urlData = picItem.urlData
                if (urlData != null) {
                    // The thumbnail width is a third of the larger of screen width and 1440, and
                    // the height follows from the view, so the resolved URL is sized for the cell.
                    val w = computeThumbnailSize()
                    val h = binding.addPicture.heightForWidth(w)
                    // The resolver is told the image is animated when it is not static, with GIFs
                    // disallowed; cs is the address loaded and cc is passed on as the animate
                    // flag.
                    val (cc, cs) = ImageUrlResolver.resolve(urlData.url, !urlData.static, w, h, allowGif = false)
                    ViewUtils.loadPicture(binding.addPicture, cs, placeholderDrawable, false, animate = cc, width = w, height = h)

                    if (!urlData.static) {
                        ViewUtils.show(binding.label)
                        binding.label.text = ViewUtils.getString(binding.root, StringRes.picLabel)
                    } else {
                        ViewUtils.hide(binding.label)
                    }
                    updateProgress(picItem)
                } else {
                    // A URL item without urlData is not drawn at all.
                    ViewUtils.hide(binding.root)
                }
            }
            PublishPicItem.Type.EMOJI -> {
                val emoji = picItem.emojiData?.url
                if (emoji != null) {
                    // emojiData is non-null here because its url was just read as non-null.
                    PicImageLoader.load(binding.root.context, binding.addPicture, emoji, blurred = picItem.emojiData!!.isBlurred, nsfw = picItem.emojiData!!.isNsfw, placeholder = placeholderDrawable)

                    // Emoji never show the label, and updateProgress marks them as done.
                    ViewUtils.hide(binding.label)
                    updateProgress(picItem)
                } else {
                    ViewUtils.hide(binding.root)
                }
            }
            else -> {
                ViewUtils.hide(binding.root)
            }
        }
    }

    /**
     * The placeholder drawable is built on first use and then reused for every later load in this
     * holder.
     */
    private val thumbnailLazy: Lazy<BannerImageCallback> = lazy {
        BannerImageCallback(ViewUtils.placeholderDrawable(binding.root, PlaceholderRes.picPlaceholder))
    }

    /**
     * Example: a 1080-pixel-wide screen gives max(1080, 1440) = 1440 and a width of 480; a
     * 2160-pixel screen gives 720.
     */
    private fun computeThumbnailSize(): Int {
        val maxWidth = maxOf(ScreenUtils.screenWidth(binding.root.context), 1440)
        return DimensionUtils.round(maxWidth / 3.0f)
    }

    /**
     * Delegates to thumbnailLazy, which is initialized above, so the delegate is ready when bind
     * first reads it.
     */
    private val placeholderDrawable by thumbnailLazy

    // Only a local picture that is still uploading can't be switched.
    override fun isSwitchable(): Boolean =
        currentItem?.type != PublishPicItem.Type.LOCAL ||
            PicUploadManager.uploadStates[currentItem?.id]?.status != UploadState.UploadStatus.PROCESSING

    init {
        // The upload is removed by the bound item's id.
        ViewUtils.setClickAction(binding.delete) {
            currentItem?.let { item ->
                PicUploadManager.remove(item.id)
            }
        }

        // Tapping the picture either retries a failed upload or opens a gallery holding only this
        // picture, starting at index 0.
        ViewUtils.setClickAction(binding.addPicture) {
            currentItem?.let { item ->
                when (item.type) {
                    PublishPicItem.Type.LOCAL -> {
                        val file = item.file!!
                        // A local item with no upload state ignores the tap.
                        val uploadState = PicUploadManager.uploadStates[item.id] ?: return@setClickAction
                        if (uploadState.status == UploadState.UploadStatus.ERROR) {
                            // The context must be a BuffActivity, or the cast throws. The activity
                            // is used both for the retry and to toast its error message.
                            val activity = binding.root.context as BuffActivity
                            PicUploadManager.retry(item.id, activity, object : PicUploadManager.UploadListener {
                                // The retry uses the token source given to this holder's
                                // constructor; success and cancel do nothing here.
                                override fun getUploadTokenSource(): UploadTokenSource = uploadTokenSource
                                override fun onSuccess() = Unit
                                override fun onError(message: String) = activity.toastShort(message)
                                override fun onCancel() = Unit
                            })
                        } else {
                            // Any status other than ERROR, PROCESSING included, opens the local
                            // file as a file URI.
                            ActivityNavigator.openGallery(ViewUtils.asActivityLaunchable(binding.root.context),
                                listOf(UrlPreviewParams(Uri.fromFile(file).toString())), 0, false, false, PictureSource.TOPIC_POST)
                        }
                    }
                    PublishPicItem.Type.URL -> {
                        // URL items are previewed with EmojiPreviewParams, as emoji items are; a
                        // missing URL ignores the tap.
                        val url = item.urlData?.url ?: return@setClickAction
                        ActivityNavigator.openGallery(ViewUtils.asActivityLaunchable(binding.root.context),
                            listOf(EmojiPreviewParams(url)), 0, false, false, PictureSource.TOPIC_POST)
                    }
                    PublishPicItem.Type.EMOJI -> {
                        val emoji = item.emojiData?.url ?: return@setClickAction
                        ActivityNavigator.openGallery(ViewUtils.asActivityLaunchable(binding.root.context),
                            listOf(EmojiPreviewParams(emoji)), 0, false, false, PictureSource.TOPIC_POST)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Maps the item's upload status to the progress bar. It is hidden when there is no state or
     * the upload is pending, shows max and progress while processing, and shows a success or error
     * mark when finished. Remote URLs and emoji have nothing to upload, so they always show
     * success.
     */
    fun updateProgress(picItem: PublishPicItem) {
        when (picItem.type) {
            PublishPicItem.Type.LOCAL -> {
                val uploadState = PicUploadManager.uploadStates[picItem.id]
                if (uploadState == null) {
                    ViewUtils.hide(binding.progressBar)
                } else {
                    when (uploadState.status) {
                        UploadState.UploadStatus.PENDING -> ViewUtils.hide(binding.progressBar)
                        UploadState.UploadStatus.PROCESSING -> {
                            ViewUtils.show(binding.progressBar)
                            binding.progressBar.setProgressMax(uploadState.max)
                            binding.progressBar.setProgress(uploadState.progress)
                        }
                        UploadState.UploadStatus.SUCCESS -> {
                            ViewUtils.show(binding.progressBar)
                            binding.progressBar.showSuccess()
                        }
                        UploadState.UploadStatus.ERROR -> {
                            ViewUtils.show(binding.progressBar)
                            binding.progressBar.showError()
                        }
                    }
                }
            }
            PublishPicItem.Type.URL, PublishPicItem.Type.EMOJI -> {
                ViewUtils.show(binding.progressBar)
                binding.progressBar.showSuccess()
            }
            else -> ViewUtils.hide(binding.progressBar)
        }
    }
}
