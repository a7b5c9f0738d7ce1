/*
 * Collects two images, one for ALIPAY and one for ID_CARD, uploads them and sends their URLs as a
 * manual verification request. onCreate calls updateViews, which shows only a waiting text while
 * the stored cert state is PROCESSING and otherwise wires up the example images, pickers, help
 * link and submit button. A pick goes out through startActivityForResult with request code 0 or 1.
 * onActivityResult maps that code back to an UploadType, and updateImage caches the picked content
 * to a file and records it in uploadItems. submit uploads every item still lacking a URL,
 * concurrently and under one shared token, then sends both URLs; on success it marks the state
 * PROCESSING and finishes with RESULT_OK.
 */
package com.netease.buff.bank_card.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import app.bankcard.request.PictureUploadRequest as ManualVerifyRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.WebActivity
import qe.AppSession
import base.BaseActivity
import com.netease.buff.databinding.ActivityRealNameManualVerifyBinding
import appcontext.AppContextHolder.appContext
import display.screenWidth
import examples.alipayExampleImageUrl
import examples.idCardExampleImageUrl
import extensions.asyncTask
import util.dpToPx
import util.drawableOf
import extensions.gone
import extensions.launchTask
import extensions.loadImage
import extensions.onClick
import extensions.runOnMain
import extensions.visible
import utils.readInputStream
import app.listing.router.GridItemsPagerLaunchable
import com.netease.buff.widget.util.share.PictureSource
import kotlinx.coroutines.Deferred
import app.endpoints.ApiEndpoints
import gallery.GalleryModels
import com.netease.buff.R
import com.netease.buff.core.network.OkResult
import storage.FileCache
import request.ImageUploadGenTokenRequest
import ui.dialog.ImageUrlResolver
import utils.toast
import util.Logger
import kotlinx.coroutines.delay
import com.netease.buff.userCenter.model.CertTypeConfig
import java.io.File
import java.io.IOException

class RealNameManualVerifyActivity : BaseActivity() {
    companion object {

    }

    private lateinit var binding: ActivityRealNameManualVerifyBinding
    /**
     * Holds at most one item per UploadType. updateImage removes a type's entry when a new pick
     * starts and adds it back once the file is cached, and uploadImage writes the uploaded URL
     * into it.
     */
    private val uploadItems: MutableMap<UploadType, UploadItem> = LinkedHashMap()

    enum class UploadType {
        ALIPAY,
        ID_CARD;
    }

    /**
     * file is the locally cached copy of the picked image. url stays null until uploadImage
     * succeeds, so a retried submit re-uploads only the images that still lack a URL.
     */
    data class UploadItem(
        val file: File,
        var url: String? = null
    ) {
        fun isUploadPending(): Boolean = url == null
    }

    private fun updateViews() {
        val verification = CertTypeConfig.current()
        // A null config counts as not processing, so the picker form is shown.
        if (verification?.processState == CertTypeConfig.CertProcessState.PROCESSING) {
            binding.waitForProcessText.visible()
            binding.addImageContainer.gone()
            binding.bottomBar.gone()
        } else {
            binding.waitForProcessText.gone()
            binding.addImageContainer.visible()
            binding.bottomBar.visible()

            // Submit starts disabled; updateSubmitState enables it once both types have an entry.
            binding.submit.isEnabled = false

            val alipayRemoteUrl = alipayExampleImageUrl(AppSession.appConfig.appDataConfig.realNameVerifyConfig)
            val idCardRemoteUrl = idCardExampleImageUrl(AppSession.appConfig.appDataConfig.realNameVerifyConfig)

            // Examples are requested as half-screen-width squares; a 1080 px wide screen asks for
            // 540 x 540.
            val exampleImageRequestWidth = screenWidth(appContext()) / 2

            binding.alipayAddImageExample.loadImage(
                ImageUrlResolver.resizedUrl(alipayRemoteUrl, exampleImageRequestWidth, exampleImageRequestWidth),
                scaleType = ImageView.ScaleType.FIT_CENTER
            )
            binding.idCardAddImageExample.loadImage(
                ImageUrlResolver.resizedUrl(idCardRemoteUrl, exampleImageRequestWidth, exampleImageRequestWidth),
                scaleType = ImageView.ScaleType.FIT_CENTER
            )

            val helpIconDrawable = resources.drawableOf(R.drawable.ic_help)
            // setCompoundDrawables uses the drawable's own bounds, so a 6 dp square must be set
            // before attaching it.
            helpIconDrawable.setBounds(0, 0, resources.dpToPx(6), resources.dpToPx(6))
            binding.help.setCompoundDrawables(null, null, helpIconDrawable, null)
            binding.help.setCompoundDrawablePadding(resources.dpToPx(3))

            binding.alipayAddImageExample.onClick {
                GridItemsPagerLaunchable.launch(this, listOf(GalleryModels.EmojiPreviewParams(alipayRemoteUrl)), source = PictureSource.ITEM)
            }
            binding.idCardAddImageExample.onClick {
                GridItemsPagerLaunchable.launch(this, listOf(GalleryModels.EmojiPreviewParams(idCardRemoteUrl)), source = PictureSource.ITEM)
            }
            binding.alipayAddImage.onClick {
                pickImage(UploadType.ALIPAY)
            }
            binding.idCardAddImage.onClick {
                pickImage(UploadType.ID_CARD)
            }

            binding.help.onClick {
                WebActivity.launch(this, url = ApiEndpoints.helpManualVerify(), title = "", syncTitle = true)
            }

            binding.submit.onClick {
                submit()
            }
        }
    }

    /**
     * The !! lookups rely on submit being enabled only after both entries exist.
     */
    private fun submit() = launchTask {
        val alipayItem = uploadItems[UploadType.ALIPAY]!!
        val idCardItem = uploadItems[UploadType.ID_CARD]!!
        // Both pickers are disabled during submission so a new pick cannot swap out an uploadItems
        // entry mid-upload.
        binding.submit.showLoading()
        binding.alipayAddImage.isEnabled = false
        binding.idCardAddImage.isEnabled = false

        // A token is fetched only when some image lacks a URL. For example, if an earlier attempt
        // uploaded the ALIPAY image but the ID_CARD upload failed, only ID_CARD is uploaded again.
        if (alipayItem.isUploadPending() || idCardItem.isUploadPending()) {
            val result = asyncTask {
                ImageUploadGenTokenRequest(ImageUploadGenTokenRequest.UploadTokenSource.FEEDBACK).execute()
            }.await()
            val resultToken = when (result) {
                is MessageResult -> {
                    toast(result.message)
                    binding.submit.resetLoading()
                    binding.alipayAddImage.isEnabled = true
                    binding.idCardAddImage.isEnabled = true
                    return@launchTask
                }

                is OkResult -> result.data.data.token
            }
            // Both uploads are started before either is awaited, so they run concurrently with the
            // same token.
            val uploadAlipayImageRequest = if (alipayItem.isUploadPending()) {
                uploadImage(UploadType.ALIPAY, alipayItem, resultToken)
            } else {
                null
            }
            val uploadIdCardImageRequest = if (idCardItem.isUploadPending()) {
                uploadImage(UploadType.ID_CARD, idCardItem, resultToken)
            } else {
                null
            }
            uploadAlipayImageRequest?.await()
            uploadIdCardImageRequest?.await()
        }

        // The URLs are re-read after the uploads because uploadImage stores them on the items. A
        // failed upload leaves url null, and this branch re-enables the inputs without a toast
        // because uploadImage already showed the error.
        val alipayUrl = uploadItems[UploadType.ALIPAY]!!.url
        val idCardUrl = uploadItems[UploadType.ID_CARD]!!.url
        if (alipayUrl.isNullOrBlank() || idCardUrl.isNullOrBlank()) {
            binding.submit.resetLoading()
            binding.alipayAddImage.isEnabled = true
            binding.idCardAddImage.isEnabled = true
            return@launchTask
        }
        val uploadResult = asyncTask {
            ManualVerifyRequest(listOf(alipayUrl, idCardUrl)).execute()
        }.await()
        when (uploadResult) {
            is MessageResult -> {
                toast(uploadResult.message)
                binding.submit.resetLoading()
                binding.alipayAddImage.isEnabled = true
                binding.idCardAddImage.isEnabled = true
            }

            is OkResult -> {
                binding.submit.showSuccess()
                binding.alipayAddImage.isEnabled = true
                binding.idCardAddImage.isEnabled = true

                // Marks the locally stored cert state as PROCESSING, so a later updateViews shows
                // the waiting text instead of the form.
                CertTypeConfig.update(CertTypeConfig.current()?.copy(processState = CertTypeConfig.CertProcessState.PROCESSING))
                fetchCardsAndRealName()

                // Keeps the success state visible for 600 ms before finishing with RESULT_OK.
                delay(600L)
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Returns the Deferred unawaited so submit can start both uploads before waiting on either.
     * The pending check inside skips an item that already has a URL.
     */
    private fun uploadImage(type: UploadType, uploadItem: UploadItem, token: String): Deferred<Unit> =
        asyncTask {
            if (!uploadItem.isUploadPending()) return@asyncTask
            val progressBar = when (type) {
                UploadType.ALIPAY -> binding.alipayProgress
                UploadType.ID_CARD -> binding.idCardProgress
            }
            runOnMain {
                progressBar.visible()
                progressBar.progress = 0
                // The bar's maximum is the file size in bytes, found by reading the whole file.
                progressBar.max = uploadItem.file.readBytes().size
            }
            // On IOException the error is toasted and the item keeps a null url. The finally block
            // hides the bar whether the upload succeeds or fails.
            val safeFilename = try {
                ImageUrlResolver.uploadFile(
                    token,
                    uploadItem.file.inputStream()
                )
            } catch (e: IOException) {
                runOnMain {
                    toast(e.message ?: "Unknown error")
                }
                return@asyncTask
            } finally {
                runOnMain {
                    progressBar.gone()
                }
            }
            // The url is set on the item, and the item is stored back under its type in the map.
            uploadItem.url = safeFilename.url
            uploadItems[type] = uploadItem
        }

    private fun updateImage(dataUri: Uri, type: UploadType) =
        launchTask {
            val imageView = when(type) {
                UploadType.ALIPAY -> binding.alipayAddImage
                UploadType.ID_CARD -> binding.idCardAddImage
            }
            val placeHolderView = when(type) {
                UploadType.ALIPAY -> binding.alipayImagePlaceholder
                UploadType.ID_CARD -> binding.idCardImagePlaceholder
            }
            // The old entry is dropped first, so the previous image's file is not kept for this
            // type while the new image loads or if it fails.
            uploadItems.remove(type)
            imageView.setImageResource(R.drawable.ic_image_loading)
            placeHolderView.gone()

            // The picked content is cached under the URI string as its key; a null result means no
            // usable file was produced.
            val imageFile = contentResolver.readInputStream(dataUri) { inputStream ->
                FileCache.save(dataUri.toString(), inputStream)
            }
            // On failure the placeholder comes back and the user is told the image was not
            // recognized.
            if (imageFile == null) {
                imageView.setImageDrawable(null)
                placeHolderView.visible()
                val errorMsg = getString(R.string.image_not_recognized)
                toast(errorMsg)
                return@launchTask
            }
            imageView.loadImage(
                url = imageFile.absolutePath,
                scaleType = ImageView.ScaleType.FIT_CENTER
            )
            // The new item has a null url, so the next submit uploads it.
            uploadItems[type] = UploadItem(imageFile, null)
            updateSubmitState()
        }

    private fun updateSubmitState() {
        val alipayItem = uploadItems[UploadType.ALIPAY]
        val idCardItem = uploadItems[UploadType.ID_CARD]
        if (alipayItem == null || idCardItem == null) {
            binding.submit.isEnabled = false
        } else {
            binding.submit.isEnabled = true
        }
    }

    private fun pickImage(type: UploadType) {
        // Opens the external image collection for picking, wrapped in a chooser titled with
        // select_image.
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.type = "image/*"
        val intent = Intent.createChooser(pickIntent, getString(R.string.select_image))
        startActivityForResult(
            intent,
            when (type) {
                // These request codes must match the mapping in onActivityResult.
                UploadType.ALIPAY -> 0
                UploadType.ID_CARD -> 1
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            // Only codes 0 and 1 belong to this screen; any other code goes to super.
            0,
            1 -> {}
            else -> return super.onActivityResult(requestCode, resultCode, intent)
        }
        // A cancelled pick is ignored silently, while an OK result with no data is logged.
        if (resultCode != RESULT_OK) {
            return
        }
        if (intent == null || intent.data == null) {
            Logger.log("pick image", "$resultCode $intent")
            return
        }
        val uploadType = when (requestCode) {
            0 -> UploadType.ALIPAY
            1 -> UploadType.ID_CARD
            else -> return
        }
        val dataUri = intent.data!!
        updateImage(dataUri, uploadType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRealNameManualVerifyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // updateViews reads the cert state only once here, so the screen's mode is fixed at
        // creation.
        updateViews()
    }
}
