/*
 * Runs the listing-creation screen. onCreate takes one-shot arguments from ListingCreationRouter,
 * clears them, passes them to the shared view model and shows the list fragment. The list and
 * confirm fragments take turns in one container, and back navigation moves from confirm to list or
 * finishes. Results from activities started through the shared launcher go to the list fragment
 * only while it is visible. Finishing packs the view model's resultInfo into a RESULT_OK intent.
 */
package com.netease.buff.listing.creation.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.Announcement
import com.netease.buff.market.view.AnnouncementView
import com.netease.buff.databinding.ListingActivityBinding
import app.sell2.ListingCreationData as SellArguments
import app.listing.router.ListingCreationRouter
import app.userinfo.config.UserInfoConfigStore
import sell.SellGuide
import sell.ListingViewModel as SellListingViewModel
import util.ViewUtils
import util.getColorAttr
import com.netease.buff.R
import announcements.AnnouncementRepository as AnnouncementScenesHolder

class ListingActivity : BuffActivity() {

    companion object {
        /**
         * Set by the banner's onClose and never cleared here, so once set, bindAnnouncement hides
         * the banner in every later instance within the same process.
         */
        private var announcement: Announcement? = null

        /**
         * Ignores results that are not RESULT_OK, have no data, or arrive while the list fragment
         * is not both added and visible, for example while the confirm fragment has replaced it.
         */
        private fun handleResult(activity: ListingActivity, result: ActivityResult) {
            val data = result.data
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                val isListFragmentShowing = activity.listFragment.let { it.isAdded && it.isVisible }
                if (isListFragmentShowing) {
                    activity.listFragment.applyResultIntent(data)
                }
            }
        }
    }

    private lateinit var binding: ListingActivityBinding

    private lateinit var args: SellArguments

    private val viewModel by viewModels<SellListingViewModel>()

    /**
     * The banner shows only when listing type is on, the current scenes hold a listing
     * announcement with non-empty content, and none has been closed yet; otherwise the hint shows
     * instead. Closing records the announcement and brings the hint back.
     */
    fun bindAnnouncement(announcementView: AnnouncementView, hintView: TextView) {
        val announcement = if (viewModel.listingType.isOn) {
            val candidate = AnnouncementScenesHolder.currentScenes()?.listing?.takeIf { !it.content.isNullOrEmpty() }
            if (candidate != null) {
                candidate
            } else {
                null
            }
        } else {
            null
        }
        if (announcement != null && Companion.announcement == null) {
            ViewUtils.show(announcementView)
            ViewUtils.hide(hintView)
            AnnouncementView.showAnnouncement(
                launchable = this,
                resources = resources,
                announcementBlock = announcementView.binding,
                announcementClosed = Companion.announcement,
                getCurrentConfig = { announcement },
                onClose = {
                    Companion.announcement = it
                    ViewUtils.show(hintView)
                },
                marqueeBgColor = getColorAttr(R.attr.announcementBackgroundColor),
                marqueeTextColor = getColorAttr(R.attr.announcementTextColor)
            )
        } else {
            ViewUtils.hide(announcementView)
            ViewUtils.show(hintView)
        }
    }

    /**
     * Both fragments are created once, on first use, so swapping between them reuses the same
     * instances.
     */
    private val confirmFragment: ListingConfirmFragment by lazy { ListingConfirmFragment.newInstance() }

    private val listFragment: ListingListFragment by lazy { ListingListFragment.newInstance() }

    /**
     * Registered during field initialization, before the activity starts, as the Activity Result
     * API requires.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result -> handleResult(this, result) }

    fun getActivityLauncher(): ActivityResultLauncher<Intent> {
        return activityLauncher
    }

    fun showConfirmFragment() {
        runOnResume {
            supportFragmentManager.beginTransaction().replace(R.id.list_confirm_container, confirmFragment, "confirm").commit()
        }
    }

    fun showListFragment() {
        // Compact mode has no list step, so asking for the list finishes with the current result
        // instead.
        if (viewModel.isCompact) {
            finishWithResult()
        } else {
            runOnResume {
                supportFragmentManager.beginTransaction().replace(R.id.list_confirm_container, listFragment, "list").commit()
            }
        }
    }

    override fun onBackPressed() {
        ViewUtils.hideKeyboard(binding.root)
        // With confirm showing in non-compact mode, the sell side ignores back entirely and the
        // other side returns to the list.
        if (confirmFragment.isVisible && !viewModel.isCompact) {
            if (viewModel.isSellSide) {
                return
            } else {
                showListFragment()
            }
        } else {
            // A non-empty result is delivered as RESULT_OK in place of the default back
            // handling.
            if (viewModel.resultInfo.value.isNotEmpty()) {
                finishWithResult()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListingActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Arguments are read once and the router slot is set to null straight away; if they are
        // missing, the activity finishes with RESULT_CANCELED and the return leaves onCreate
        // early.
        args = ListingCreationRouter.takeArguments().let {
            ListingCreationRouter.setArguments(null)
            if (it == null) {
                setResult(Activity.RESULT_CANCELED)
                finish()
                return
            }
            if (it.toastOnStart) {
                toastShort(getString(R.string.listing_notice), false)
            }
            // applyArguments must run before showListFragment, because showListFragment reads
            // viewModel.isCompact to decide whether to finish.
            viewModel.applyArguments(it)
            showListFragment()
            it
        }
        // The sell guide appears when the config value is false or null, not only false, and the
        // listing type is on.
        if (UserInfoConfigStore.plusSteamBindCountConfig2.getNullable() != true) {
            if (args.listingType.isOn) {
                SellGuide.showSellGuide(this) {}
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    fun finishWithResult() {
        ViewUtils.hideKeyboard(binding.root)
        val intent = Intent()
        // The resultInfo holder itself is passed to putResult, not its current value.
        val result = viewModel.resultInfo
        ListingCreationRouter.putResult(intent, result)
        setResult(RESULT_OK, intent)
        finish()
    }
}
