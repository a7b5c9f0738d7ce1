/*
 * Lets the user publish a show made of a photo, a description and a list of chosen goods. The
 * chosen goods live in the shared `selectedGoods` list, which the adapter also reads, so each
 * change to it is followed by `adapter.refresh()`. `onCreate` seeds the list from the intent. When
 * a goods hash key was passed, it first fetches that goods item with `load()` and only then calls
 * `setupViews()`. Results from the image picker and the goods picker come back through
 * `onActivityResult`, and the publish button checks the photo and the goods list before calling
 * `submit`.
 */
package com.netease.buff.usershow.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.network.response.MarketGoodsInfoResponse
import decoration.SpacingItemDecoration
import ui.dialog.FieldValidator
import app.endpoints.OkResult
import app.market.request.MarketGoodsInfoRequest
import com.netease.buff.R
import app.listing.router.UserProfileNavigator
import usershow.tags.TagFadingDecoration
import util.CoroutineLauncher
import extensions.color
import extensions.dimen
import extensions.dp
import extensions.onClick as setOnThrottledClickListener
import kotlinx.coroutines.async
import extensions.shake

class UserShowDota2PublishActivity : UserShowPublishActivity() {

    companion object {}

    /**
     * Falls back to "dota2" when the intent has no `ArgHolder` extra or the cast fails.
     */
    override val gameId: String by lazy {
        (intent?.getSerializableExtra("_arg") as? UserProfileNavigator.ArgHolder)?.gameId ?: "dota2"
    }

    override val pvTitleRes: Int = R.string.userShowPublish_title_country

    private val initialGoods: MarketGoods? by lazy { UserProfileNavigator.goodsFrom(intent) }

    /**
     * When this is non-null, `onCreate` runs `load()` and views are only set up after it succeeds.
     */
    private val initialHashKey: String? by lazy { (intent?.getSerializableExtra("_arg") as? UserProfileNavigator.ArgHolder)?.goodsId }

    /**
     * Kept in display order, and the publish button sends the ids in this order.
     */
    private val selectedGoods: MutableList<MarketGoods> = mutableListOf()

    /**
     * The adapter gets this same list instance, so mutations show up after `refresh()`.
     */
    private val adapter by lazy { SelectedGoodsAdapter(selectedGoods, initialGoods, gameId) }

    /**
     * Only reached when `initialHashKey` is non-null (from `onCreate` or the retry listener),
     * which is what the `!!` below relies on.
     */
    fun load() {
        binding.loadingView.showLoading()
        CoroutineLauncher.launch(this) {
            val response = async { MarketGoodsInfoRequest(initialHashKey!!).getValidatedResponse() }.await()
            when (response) {
                is OkResult<*> -> {
                    // Inserted at index 0, so goods already added from `initialGoods` in
                    // `onCreate` shifts to index 1.
                    selectedGoods.add(0, (response.data as MarketGoodsInfoResponse).goods)
                    adapter.refresh()
                    setupViews()
                }
                is MessageResult<*> -> {
                    // Retry re-enters `load()`, which shows loading again and repeats the request.
                    binding.loadingView.setOnRetryListener { load() }
                    binding.loadingView.setFailed(response.message)
                }
            }
        }
    }

    /**
     * Runs once, either directly from `onCreate` or after a successful `load()`.
     */
    fun setupViews() {
        binding.loadingView.hideLoading()
        binding.goodsList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        binding.goodsList.adapter = adapter
        binding.goodsList.addItemDecoration(SpacingItemDecoration(dimen(R.dimen.spacing), color(R.color.divider), resources.dp(12), resources.dp(12)))

        // The fading decoration needs the list's measured height
        binding.decorationList.post {
            binding.decorationList.addItemDecoration(TagFadingDecoration(resources, binding.decorationList.height, binding.decorationList.paddingStart))
        }

        // The photo is checked before the goods, so a missing photo is reported first.
        binding.publish.setOnThrottledClickListener {
            val photo = photoFile()
            if (photo == null) {
                binding.addPhoto.shake()
                toastLong(getString(R.string.userShowPublish_input_userShowImage))
                return@setOnThrottledClickListener
            }
            if (selectedGoods.isEmpty()) {
                toastLong(getString(R.string.userShowPublish_input_userShowGoods))
                return@setOnThrottledClickListener
            }
            val comment = binding.descriptionInput.text.toString()
            val hashKeys = selectedGoods.map { it.id }

            submit(photo, comment, hashKeys)
        }
    }

    /**
     * Request code 1 is the image pick and 2 is the goods picker; any other code is passed on to
     * the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                //get photo return
                if (resultCode != Activity.RESULT_OK) {
                    return
                }
                if (data == null || data.data == null) {
                    FieldValidator.e("pick image", "$resultCode $data")
                    return
                }
                CoroutineLauncher.launch(this) {
                    // `data.data` was checked for null above, so the `!!` holds here.
                    handlePickedImage(data.data!!)
                }
            }
            2 -> {
                if (resultCode != Activity.RESULT_OK) {
                    return
                }
                if (data == null) {
                    return
                }
                val newGoods = UserShowPickerActivity.getGoodsFromIntent(data)
                // The picker's hash key string is read as a list index. For example, with 3 goods,
                // position 1 replaces the second one, while 3 or -1 appends.
                val position = UserShowPickerActivity.getHashKeyFromIntent(data).toInt()
                if (newGoods != null) {
                    // Goods are matched by id; a duplicate shows a toast and returns without
                    // touching the list or refreshing.
                    val hasExisted = selectedGoods.filter { it.id == newGoods.id }.isNotEmpty()
                    if (hasExisted) {
                        toastLong(getString(R.string.userShowPublish_error_alreadyHasGoods), false)
                        return
                    } else if (position in 0 until selectedGoods.size) {
                        selectedGoods[position] = newGoods
                    } else {
                        selectedGoods.add(newGoods)
                    }
                }

                // Also runs when the picker returned no goods, leaving the list unchanged.
                adapter.refresh()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before `load()`, so fetched goods will end up in front of this one.
        if (initialGoods != null) {
            selectedGoods.add(0, initialGoods!!)
            adapter.refresh()
        }
        if (initialHashKey != null) {
            load()
        } else {
            setupViews()
        }
    }
}
