/*
 * Shows a paged grid of coupon classes that can be bought with points, with a lottery banner as
 * the list header. parseResponse keeps the lottery entry and a preselected coupon class from each
 * page response, and onLoaded then calls autoExchangeIfNeeded, which opens the exchange dialog
 * once for that class. showExchangeDialog checks availability and cost and lets the user pick an
 * account when there are several. buyCoupon then sends PointsToCouponRequest with a nonce held per
 * coupon class in nonceStore, and refreshes the host activity's points afterwards.
 */
package app.brarizo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R as CoreR
import com.netease.buff.databinding.DialogCouponExchangeBinding
import com.netease.buff.databinding.ItemCouponClassBinding
import delegates.fragmentLazy
import display.ScreenUtils
import app.endpoints.CouponRequest
import app.endpoints.PointsToCouponRequest
import app.endpoints.NonceStore
import app.endpoints.OkResult
import app.paging.PagingLifecycle
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.prompt.showPrompt
import com.netease.buff.R
import app.market.steam.SteamAccountManager
import ui.dialog.DialogBuilderHelper as AppDialog
import util.GridSpanCalculator as GridLayoutHelper
import kotlinx.coroutines.delay
import app.util.asActivity
import app.util.dimenPixels
import extensions.gone
import extensions.inflater
import extensions.invisible
import extensions.launchOnMain
import extensions.loadImage
import app.util.onSafeClick
import extensions.resString
import extensions.visible
import utils.visibleIf
import app.tradeview.LoadingDialog
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.WithdrawParams
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.search.model.SteamAccountInfo
import com.netease.buff.points_coupons.model.CouponClass
import com.netease.buff.points_coupons.points.LotteryBannerView
import com.netease.buff.points_coupons.response.CouponClassesResponse
import com.netease.buff.points_coupons.response.PointsToCouponResponse
import com.netease.buff.points_coupons.ui.activity.PointsActivity
import com.netease.buff.userCenter.network.response.PointsResponse

/**
 * 积分商店 - 兑换优惠券
 */
class CouponClassesFragment : ListFragment() {

    companion object {
        /**
         * The bundle keys here must match the ones read by the lazy fromEntry and
         * exchangeCouponScene properties below.
         */
        fun newInstance(fromEntry: Entry.Type?, exchangeCouponScene: String?) = CouponClassesFragment().apply {
            arguments = bundleOf("e" to fromEntry, "exchange_coupon_scene" to exchangeCouponScene)
        }
    }

    /**
     * This is null when the argument is absent or not an Entry.Type. buyCoupon compares it with
     * afterExchangeEntry.type to decide whether to finish the activity or open a new screen.
     */
    private val fromEntry: Entry.Type? by lazy { arguments?.getSerializable("e") as? Entry.Type }

    /**
     * This flag keeps the automatic dialog to once per fragment instance, even though onLoaded
     * runs after every load.
     */
    private var hasAutoExchanged = false

    override val titleTextResId = R.string.coupon_classes_title
    override val emptyTextResId = R.string.coupon_classes_empty
    override val endedTextResId = R.string.coupon_classes_ended

    override val style: ListFragment.ListStyle = ListFragment.ListStyle.GRIDS
    
    override val multiPage = true

    override var inPager = false

    override var gridsMarginTop = 0

    private val exchangeCouponScene: String? by lazy { arguments?.getString("exchange_coupon_scene") }

    override fun calculateGridSpan(): Int {
        // The usable width is the screen width minus the grid padding on both sides. The same
        // item-width dimension is passed for both size arguments.
        val screenWidth = ScreenUtils.screenWidth(requireContext()) - resources.getDimensionPixelOffset(R.dimen.coupon_grid_padding) * 2
        return GridLayoutHelper.calculateSpanCount(
            screenWidth,
            dimenPixels(R.dimen.coupon_grid_item_width),
            dimenPixels(R.dimen.coupon_grid_item_width),
            dimenPixels(R.dimen.coupon_grid_spacing)
        )
    }

    /**
     * A single banner view is created lazily and handed to every header holder that
     * createHeaderViewHolder builds.
     */
    override val header: LotteryBannerView by fragmentLazy { LotteryBannerView(requireContext()) }

    /**
     * Both fields are set in parseResponse. lotteryEntry is read by LotteryViewHolder.onReload2,
     * and firstCouponClass by autoExchangeIfNeeded.
     */
    private var lotteryEntry: CouponClassesResponse.LotteryEntry? = null
    private var firstCouponClass: CouponClass? = null

    /**
     * The fields are assigned before delegating to super, so they already reflect this response
     * when the base parsing continues. The cast throws if the data is not a CouponClassesResponse.
     */
    override fun parseResponse(result: OkResult<*>) = run {
        val response = result.data as CouponClassesResponse
        lotteryEntry = response.data.lotteryEntry
        firstCouponClass = response.data.couponClassToExchange
        super.parseResponse(result)
    }

    override fun onLoaded() {
        super.onLoaded()
        autoExchangeIfNeeded()
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<CouponClassesResponse> {
        return CouponRequest(startPage, pageSize, exchangeCouponScene).call()
    }

    /**
     * Tapping the banner opens its URL in WebActivity through the fragment's launcher, so the
     * points are refreshed when the page is closed.
     */
    inner class LotteryViewHolder(private val lotteryView: LotteryBannerView, private val launcher: ActivityResultLauncher<Intent>) : RecyclerView.ViewHolder(lotteryView), PagingLifecycle {
        init {
            lotteryView.onSafeClick {
                // Taps are ignored until onReload2 has copied in a non-null entry.
                val entry = entry ?: return@onSafeClick
                launcher.launch(
                    WebActivity.createIntent(requireContext(), entry.url, this@LotteryViewHolder.resString(CoreR.string.lottery_title))
                )
            }
        }

        private var entry: CouponClassesResponse.LotteryEntry? = null

        /**
         * This copies the fragment's current lotteryEntry into the holder, so that the click
         * handler uses the same entry that is displayed.
         */
        override fun onReload2() {
            this@LotteryViewHolder.entry = this@CouponClassesFragment.lotteryEntry
            if (this@CouponClassesFragment.lotteryEntry == null) {
                lotteryView.clear()
            } else {
                lotteryView.bind(this@CouponClassesFragment.lotteryEntry!!)
            }
        }

        override fun onShow() {
            super.onShow()
        }

        override fun onHide() {
            super.onHide()
        }
    }

    /**
     * Each coupon-class key keeps its nonce until it is removed, so repeated exchange attempts for
     * the same class send the same nonce.
     */
    private val nonceStore = NonceStore()

    /**
     * This is registered as a field initializer, before the fragment is created, which the
     * Activity Result API requires. Any result, whatever its code, triggers a points refresh.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        (activity as? PointsActivity)?.refreshPoints()
    }

    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder {
        // The parent and policy are not used; the shared lazy header view is wrapped each time.
        return LotteryViewHolder(header, launcher)
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): CouponViewHolder {
        return CouponViewHolder(ItemCouponClassBinding.inflate(parent.inflater, parent, false))
    }

    inner class CouponViewHolder(private val binding: ItemCouponClassBinding) : PagingViewHolder<CouponClass>(binding.root) {
        init {
            // The exchange button passes toast = true, so an unavailable or unaffordable coupon
            // gives feedback instead of a dialog.
            binding.exchangeButton.onSafeClick { showExchangeDialog(data, true) }
            binding.root.onSafeClick {
               data.detailsEntry?.launch(activity)
            }
        }

        /**
         * This is assigned in render, which must run before either click handler can read it.
         */
        private lateinit var data: CouponClass

        override fun render(dataPosition: Int, item: CouponClass) {
            data = item
            val views = binding
            views.backgroundView.setBackgroundColor(item.color)
            views.nameView.text = item.name
            // Missing points make the points view invisible, keeping its space, while a missing
            // detailsEntry below makes the icon gone.
            if (item.points != null) {
                views.pointsView.text = item.pointsText
                views.pointsView.visible()
            } else {
                views.pointsView.invisible()
            }
            views.descriptionView.text = item.description
            views.exchangeButton.isClickable = item.exchangeable
            if (item.exchangeable) {
                views.exchangeButton.visible()
            } else {
                views.exchangeButton.invisible()
            }

            // The row is clickable only when there is a detailsEntry to launch.
            val entry = item.detailsEntry
            if (entry != null) {
                views.detailsIcon.visible()
                views.root.isClickable = true
            } else {
                views.detailsIcon.gone()
                views.root.isClickable = false
            }

            views.root.isClickable = data.detailsEntry != null
        }
    }

    fun buyCoupon(couponClass: CouponClass, steamId: String?) {
        // getOrCreateValue returns the existing nonce for this class if an earlier attempt left
        // one behind.
        val nonceKey = PointsToCouponRequest.nonceKey(couponClass)
        val nonce = nonceStore.getOrCreateValue(nonceKey)
        val progressDialog = LoadingDialog(activity)
        progressDialog.messageView.text = getString(R.string.coupon_exchanging)
        launchOnWorkers {
            val scope = this
            var finished = false
            // 请求在短时间内完成时不显示加载框
            scope.launchOnMain {
                // The loading dialog appears only if the request is still pending after 800 ms. A
                // faster request sets finished first, so no dialog is shown.
                delay(800L)
                if (!finished) progressDialog.showLoading()
            }
            val request = PointsToCouponRequest(couponClass.id ?: "", couponClass.points ?: 0, couponClass.couponType, nonce, steamId)
            val result = request.call()
            finished = true
            
            scope.launchOnMain {
                if (progressDialog.isShowing) progressDialog.dismiss()
                // On a MessageResult the nonce is dropped only when a responseCode is present.
                // With a null code it is kept, so a retry for this class resends the same nonce.
                if (result is MessageResult<*>) {
                    toastLong(result.message)
                    if (result.responseCode != null) {
                        nonceStore.remove(nonceKey)
                    }
                } else if (result is OkResult<*>) {
                    val response = result.data as PointsToCouponResponse
                    nonceStore.remove(nonceKey)
                    // A prompt in the response replaces the default success dialog.
                    if (response.data.prompt != null) {
                        response.data.prompt.showPrompt(activity, onDismiss = {})
                    } else {
                        AppDialog.builder(activity)
                            .setTitle(R.string.coupon_exchange_success_title)
                            .setMessage(R.string.coupon_exchange_success_message)
                            .setPositiveButton(R.string.coupon_exchange_success_positive) { _, _ ->
                                val afterEntry = couponClass.afterExchangeEntry
                                // If the follow-up entry matches the entry this screen was opened
                                // from, the activity finishes and returns to its caller. For
                                // example, when opened from WITHDRAW with couponId present, the
                                // couponId goes back under "c" with RESULT_OK. Otherwise the
                                // follow-up screen is launched with the couponId.
                                if (afterEntry != null && afterEntry.type == fromEntry?.value) {
                                    if (afterEntry.type == Entry.Type.WITHDRAW.value && response.data.couponId != null) {
                                        val intent = Intent()
                                        intent.putExtra("c", response.data.couponId)
                                        activity.setResult(Activity.RESULT_OK, intent)
                                    }
                                    activity.finish()
                                } else if (afterEntry != null) {
                                    val withdrawParams = WithdrawParams.withCouponId(afterEntry, response.data.couponId)
                                    withdrawParams.launch(activity)
                                }
                            }
                            .setNegativeButton(R.string.coupon_exchange_success_negative) { _, _ -> }
                            .setCancelable(false)
                            .show()
                    }
                }
                (activity as? PointsActivity)?.refreshPoints(false)
            }
        }
    }

    /**
     * It returns early when no preselected class is set or the dialog has already been opened. The
     * flag is set only inside runOnShown, when the deferred block actually runs.
     */
    fun autoExchangeIfNeeded() {
        val couponClass = firstCouponClass ?: return
        if (hasAutoExchanged) return
        runOnShown {
            hasAutoExchanged = true
            showExchangeDialog(couponClass, false)
        }
    }

    @SuppressLint("SetTextI18n")
    fun showExchangeDialog(data: CouponClass, toast: Boolean) {
        // A null dispense does nothing. An unavailable one only toasts its message, and only when
        // toast is true.
        val dispense = data.dispense ?: return
        if (dispense.available) {
            PointsResponse.refresh()
            // When no latest points are known, the balance counts as 0.
            val userPoints = PointsResponse.latest?.points ?: 0
            val cost = data.points ?: return
            // The balance check applies only to manual taps. For example, with a balance of 50 and
            // a cost of 100, a tap toasts and returns, while the automatic path still opens the
            // dialog showing 50.
            if (userPoints < cost && toast) {
                toastLong(getString(R.string.points_insufficient))
                return
            }

            val customStyle = DialogCouponExchangeBinding.inflate(layoutInflater)
            val builder = AppDialog.Builder(activity, CoreR.style.DialogTheme)
            val exchangeDialog = builder
                .setContentView(customStyle.root)
                .setCancelable(false)
                .build()
            // The account is a var captured by the view updater and the picker callback. The
            // positive button reads it at click time, so a choice made in the picker is what
            // buyCoupon receives.
            var steamAccount: SteamAccountInfo? = SteamAccountManager.currentAccount()
            val updateAccountView = {
                customStyle.avatar.loadImage(steamAccount?.avatar)
                customStyle.avatar.visibleIf(steamAccount != null)
                customStyle.steamAccount.visibleIf(steamAccount != null)
                customStyle.steamAccount.text = steamAccount?.steamId?.let { SteamAccountManager.formatSteamId(it) }
            }
            customStyle.couponName.text = data.name
            customStyle.pointsBalance.text = userPoints.toString()
            customStyle.pointsCost.text = data.points.toString()

            // The account picker is offered only when several accounts exist. Otherwise the rows
            // are hidden and the current account's steamId is still sent.
            if (SteamAccountManager.hasMultipleAccounts()) {
                customStyle.steamAccountLabel.visible()
                customStyle.accountContainer.visible()
                customStyle.accountContainer.isClickable = SteamAccountManager.hasMultipleAccounts()

                customStyle.accountContainer.onSafeClick {
                    SteamAccountManager.showAccountPicker(activity, steamAccount ?: SteamAccountManager.currentAccount()) { newSteamAccount, dialog ->
                        steamAccount = newSteamAccount
                        updateAccountView()
                        dialog.dismiss()
                    }
                }
                updateAccountView()
            } else {
                customStyle.steamAccountLabel.gone()
                customStyle.accountContainer.gone()
            }
            // buyCoupon starts its request before the dialog is dismissed. Its own loading and
            // result dialogs use the activity, not this dialog.
            customStyle.positiveButton.onSafeClick {
                buyCoupon(data, steamAccount?.steamId)
                exchangeDialog.dismiss()
            }
            customStyle.negativeButton.onSafeClick { exchangeDialog.dismiss() }
            exchangeDialog.show()
        } else if (toast) {
            dispense.message?.let { toastLong(it) }
        }
    }
}
