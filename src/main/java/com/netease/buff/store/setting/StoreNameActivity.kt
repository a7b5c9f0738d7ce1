/*
 * Reads its arguments lazily from the "_arg" extra and fills the input with them. On save it runs
 * the rename request in a coroutine. It then either finishes with the new name applied, or turns
 * the button back on and shows the server's message.
 */
package com.netease.buff.store.setting

import android.app.Activity
import android.os.Bundle
import app.endpoints.OkResult
import app.userCenter.request.StoreRenameRequest
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.StoreNameBinding
import com.netease.buff.userCenter.model.StoreStatus
import extensions.setOnClick
import kotlinx.coroutines.launch
import router.StoreSettingsRouter

/**
 * Edits the store's name: the current name comes in [StoreSettingsRouter.StoreNameArgs]; saving
 * sends the new one, updates the cached store status and closes the screen with RESULT_OK.
 */
class StoreNameActivity : BuffActivity() {

    private lateinit var binding: StoreNameBinding

    /**
     * Null when the extra is missing or of another type; the input then starts empty.
     */
    private val args: StoreSettingsRouter.StoreNameArgs? by lazy {
        @Suppress("DEPRECATION")
        intent?.getSerializableExtra("_arg") as? StoreSettingsRouter.StoreNameArgs
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = StoreNameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.storeNameInput.setText(args?.name ?: "")
        binding.save.setOnClick { save() }
    }

    private fun save() {
        // The text is trimmed, so a name of only spaces counts as empty and shows the placeholder
        // string as a toast.
        val name = binding.storeNameInput.text.toString().trim()
        if (name.isEmpty()) {
            toastLong(getString(R.string.storeNamePlaceholder))
            return
        }
        // Disabled while the request runs so repeated taps don't send it twice; only the failure
        // branch turns it back on, since success closes the screen.
        binding.save.isEnabled = false
        launch {
            when (val result = StoreRenameRequest(name).call()) {
                is OkResult<BasicJsonResponse> -> {
                    // The cached store status takes the new name only after the server has
                    // accepted it.
                    StoreStatus.renameSeller(name)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                is MessageResult<BasicJsonResponse> -> {
                    binding.save.isEnabled = true
                    toastLong(result.message)
                }
            }
        }
    }
}
