package com.netease.buff.usershow.publish

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.game.GameConfig
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.UserShowPublishBinding
import extensions.launchOnUI
import extensions.onClick
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import request.UserShowPublishRequest
import java.io.File

/**
 * The base of the user-show publishing screens: the author picks a picture (request code 1),
 * writes a description and picks goods, and [submit] publishes the show. The screen then finishes
 * with RESULT_OK.
 */
abstract class UserShowPublishActivity : BuffActivity() {

    companion object {
        /** The request code of the picture picker. */
        const val REQUEST_PICK_IMAGE = 1
    }

    /** The game the show is published for. */
    abstract val gameId: String

    /** The game key the category and goods requests are sent with; the game itself unless a screen says otherwise. */
    open val gameTypeKey: String get() = gameId

    lateinit var binding: UserShowPublishBinding

    /** The picked picture, copied into the cache; null until one is picked. */
    private var photo: File? = null

    fun photoFile(): File? = photo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = UserShowPublishBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.addPhoto.onClick {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_IMAGE)
        }
    }

    /** Copies the picture at [uri] into the cache and shows it; a picture that can't be read is reported and dropped. */
    suspend fun handlePickedImage(uri: Uri) {
        val file = File(cacheDir, "user_show_publish_image")
        val copied = withContext(Dispatchers.IO) {
            runCatching {
                contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            }.isSuccess
        }
        if (!copied) {
            toastLong(getString(R.string.userShowPublish_image_failed))
            return
        }
        photo = file
        binding.addPhoto.setImageURI(null)
        binding.addPhoto.setImageURI(Uri.fromFile(file))
    }

    /**
     * Publishes the show: [photo], [description], the goods [goodsIds] and, when the show is filed
     * by category, its [categoryId]; finishes with RESULT_OK once it is taken.
     */
    fun submit(photo: File, description: String, goodsIds: List<String>, categoryId: String? = null) {
        binding.publish.startLoading()
        launchOnUI {
            val image = withContext(Dispatchers.IO) { photo.readBytes() }
            val appId = GameConfig.findAppIdByGameId(gameId) ?: PersistentConfig.appId
            val result = UserShowPublishRequest(appId, gameId, description, goodsIds, image, categoryId).execute()
            if (result is MessageResult<*>) {
                binding.publish.stopLoading()
                toastLong(result.message)
            } else {
                binding.publish.finishLoading()
                toastLong(getString(R.string.userShowPublish_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
