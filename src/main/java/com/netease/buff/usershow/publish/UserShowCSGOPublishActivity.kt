/*
 * Drives a screen where the user picks a screenshot and attaches goods to categories or to a list
 * before submitting a show for one game. On create, it wires the presenter as the goods list
 * adapter and sets up the publish button. If only a goods id was passed, load() fetches that goods
 * first and then starts CategoryLoader. Otherwise CategoryLoader starts at once. Its result goes
 * to populate, which may pre-assign the goods to a matching category and then hands the categories
 * to the presenter. Picker results come back through onActivityResult and change the presenter's
 * category map or goods list.
 */
package com.netease.buff.usershow.publish

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.usershow.network.response.UserShowCategoriesResponse
import com.netease.buff.widget.view.BuffLoadingView
import util.Logger
import ui.dialog.PageLoader
import decoration.SpacingItemDecoration
import extensions.color
import extensions.dimen
import extensions.dp
import extensions.hide
import extensions.launchIO
import extensions.launchUI
import extensions.setDebouncedOnClickListener
import extensions.asyncIO as useBuffFu
import app.market.request.MarketGoodsInfoRequest
import app.market.request.MarketGoodsListRequest
import app.endpoints.OkResult
import app.listing.router.UserProfileNavigator
import usershow.tags.TagFadingDecoration
import usershow.UserShowCategoriesRequest

class UserShowCSGOPublishActivity : UserShowPublishActivity() {
  companion object {}

  private val gameType: String by lazy {
    // Falls back to "csgo" when the extra is missing, is not an ArgHolder, or has a null gameId.
    intent?.getSerializableExtra("_arg") ?.let { it as? UserProfileNavigator.ArgHolder }?.gameId ?: "csgo"
  }

  override val pvTitleRes: Int = R.string.user_show_upload_title

  /**
   * Returns the same value as gameTypeKey.
   */
  override val gameId: String
    get() = gameType

  override val gameTypeKey: String
    get() = gameType

  private val goodsInfo: MarketGoods? by lazy { UserProfileNavigator.goodsFrom(intent) }

  /**
   * A non-null value here with no goods object in the intent makes onCreate call load() before
   * categories.
   */
  private val arg: String? by lazy {
    (intent?.getSerializableExtra("_arg") as? UserProfileNavigator.ArgHolder)?.goodsId
  }

  /**
   * Only load() sets this, and CategoryLoader prefers it over goodsInfo.
   */
  private var selectedGoods: MarketGoods? = null

  private val presenter: UserShowPublishPresenter by lazy {
    // Built from goodsInfo's id, not from selectedGoods fetched by load().
    UserShowPublishPresenter(game = gameTypeKey, goodsId = goodsInfo?.id)
  }

  private val loader: CategoryLoader by lazy {
    CategoryLoader(binding.loadingView)
  }

  private inner class CategoryLoader(view: BuffLoadingView): PageLoader(view, null, null, null) {
    override fun loadData() {
      launchUI {
        val result = useBuffFu {
          val request = UserShowCategoriesRequest(gameTypeKey, goodsInfo?.id)
          request.execute()
        }.await()
        when (result) {
          is OkResult -> {
            // When load() ran first, its fetched goods win over the intent goods.
            val goods = selectedGoods ?: goodsInfo
            populate(result.data.data, goods)
          }
          is MessageResult -> {
            showFailure(result)
          }
        }
      }
    }
  }

  /**
   * Needs arg to be non-null, because arg!! throws otherwise; onCreate only calls this when arg is
   * set. On failure, the retry listener calls load() again.
   */
  fun load() {
    binding.loadingView.showLoading()
    launchUI {
      val result = useBuffFu {
        val request = MarketGoodsInfoRequest(arg!!)
        request.execute()
      }.await()
      when (result) {
        is MessageResult -> {
          binding.loadingView.setOnRetryListener {
            load()
          }
          binding.loadingView.setFailed(result.message)
        }
        is OkResult -> {
          selectedGoods = result.data.goods
          // Categories start loading only after selectedGoods is assigned, so populate sees the
          // fetched goods.
          loader.startLoading()
        }
      }
    }
  }

  private fun populate(data: UserShowCategoriesResponse.Data, goods: MarketGoods?) {
    if (goods != null) {
      val info = data.goodsInfo
      if (info != null) {
        // Picks the first category whose key and value match any attribute of the response's
        // goodsInfo. For example, an attribute key "type" with value "rifle" selects the first
        // category with that key and value. The goods assigned to it is the caller's goods, not
        // the response's goodsInfo.
        val defaultCategory = data.categories.firstOrNull { c -> info.attributes.any { it.key == c.key && it.value == c.value } }
        if (defaultCategory != null) {
          presenter.setGoodsFor(defaultCategory.id, goods)
        }
      }
    }
    // Runs whether or not a default category was found.
    presenter.setCategories(data.categories)

    loader.showLoading()
    // Request the goods list of each category in the background; the results are not used here
    data.categories.forEach {
      launchIO {
        // Asks for page 1 with 24 items, filtered by this category's single key and value.
        val request = MarketGoodsListRequest(1, 24, filters = mapOf(it.key to it.value), gameId = gameTypeKey)
        request.execute()
      }
    }
  }

  private fun applyItemSpacing() {
    // Reads tagList's measured height, so it must run after layout; onCreate posts it for that
    // reason.
    binding.tagList.addItemDecoration(TagFadingDecoration(resources, binding.tagList.height, binding.tagList.paddingStart))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val b = binding
    b.goodsList.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
    b.goodsList.adapter = presenter
    b.goodsList.addItemDecoration(
      SpacingItemDecoration(dimen(R.dimen.listSpacing), color(R.color.listDivider), resources.dp(12), resources.dp(12))
    )
    // Posting defers the call until tagList has been laid out and has a real height.
    b.tagList.post {
      applyItemSpacing()
    }
    // Checks run in order: screenshot, at least one goods in a category, then description length.
    // The first one that fails shows a toast and stops.
    b.publish.setDebouncedOnClickListener {
      val photo = this.photoFile()
      if (photo == null) {
        toastLong(getString(R.string.user_show_msg_select_screenshot))
        return@setDebouncedOnClickListener
      }
      if (presenter.goodsByCategory().isEmpty()) {
        toastLong(getString(R.string.user_show_at_least_one_byr))
        return@setDebouncedOnClickListener
      }
      val text = b.descriptionInput.text.toString()
      // A 25-character description is rejected, and the input's hint is shown as the message.
      if (text.length > 24) {
        toastLong(b.descriptionInput.hint)
        return@setDebouncedOnClickListener
      }
      // The soft keyboard is hidden only after submit has been called.
      submit(photo, text, presenter.goodsIds(), presenter.selectedCategoryId())
      (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(b.publish.windowToken, 0)
    }

    if (arg != null && goodsInfo == null) {
      load()
    } else {
      loader.startLoading()
    }
  }

  /**
   * Request code 1 is a screenshot pick, 2 is goods for a category, and 3 is goods for a list
   * position.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      // Screenshot picked
      1 -> {
        if (resultCode != Activity.RESULT_OK) {
          return
        }
        if (data == null || data.data == null) {
          Logger.e("pick image", "$resultCode $data")
          return
        }
        launchUI {
          // data.data was checked for null just above.
          handlePickedImage(data.data!!)
        }
        return
      }
      // Goods picked for a category
      2 -> {
        if (resultCode != Activity.RESULT_OK) {
          return
        }
        if (data == null) {
          return
        }
        val goods = UserShowPickerActivity.getGoodsFromIntent(data)
        val categoryId = UserShowPickerActivity.getHashKeyFromIntent(data)

        if (goods != null) {
          // A goods counts as a duplicate if its id is already in any category or in the goods
          // list.
          if (presenter.goodsByCategory().values.find { it.id == goods.id } != null) {
            toastLong(getString(R.string.user_show_goods_duplicate), false)
          } else if (presenter.goodsList().find { it.id == goods.id } != null) {
            toastLong(getString(R.string.user_show_goods_duplicate), false)
          } else if (presenter.goodsByCategory().containsKey(categoryId) || presenter.selectedCount() != 9) {
            presenter.setGoodsFor(categoryId, goods)
          } else {
            toastLong(getString(R.string.user_show_msg_goods_limit), false)
          }
        } else {
          // A result without goods clears the category.
          presenter.setGoodsFor(categoryId, null)
        }
        presenter.notifyDataSetChanged()
      }
      // Goods picked for a position in the goods list
      3 -> {
        if (resultCode != Activity.RESULT_OK) {
          return
        }
        if (data == null) {
          return
        }
        val goods = UserShowPickerActivity.getGoodsFromIntent(data)
        // toInt throws if the hash key is not numeric. Any index below 0 or at or past the list
        // size appends; for example, -1 or size adds to the end.
        val index = UserShowPickerActivity.getHashKeyFromIntent(data).toInt()
        if (goods != null) {
          if (presenter.goodsByCategory().values.find { it.id == goods.id } != null) {
            toastLong(getString(R.string.user_show_goods_already_added), false)
            // Returns before notifyDataSetChanged, unlike the duplicate path in case 2.
            return
          } else if (presenter.goodsList().find { it.id == goods.id } != null) {
            toastLong(getString(R.string.user_show_goods_already_added), false)
            return
          } else if (index < 0 || index >= presenter.goodsList().size) {
            presenter.addGoods(goods)
          } else {
            presenter.replaceGoods(index, goods)
          }
        }
        presenter.notifyDataSetChanged()
      }
      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }
}
