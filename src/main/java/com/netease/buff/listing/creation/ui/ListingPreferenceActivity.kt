/*
 * Lets the user edit three listing defaults, each kept as a (switch on, value) pair in a
 * view-model state flow: the default listing type, the maximum rent days and the deposit rate.
 * `onCreate` starts fetching the saved preference and calls `init`, which wires switches, type
 * buttons and text watchers, then collects each flow to redraw its views. Every user change is
 * written to the flow first and then saved through `checkAndSubmit`. A failed save restores the
 * old value, and the `submitting` flag lets only one save run at a time. Typed numbers are
 * debounced and clamped by coroutine jobs before they reach the flows, and `onBackPressed` waits
 * for those jobs to finish.
 */
package com.netease.buff.listing.creation.ui

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.appcompat.widget.SwitchCompat
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.widget.view.ListingPriceEditText
import com.netease.buff.R as CommonR
import kotlinx.coroutines.delay
import com.netease.buff.databinding.ActivityListingPreferenceBinding
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlin.math.roundToInt
import com.netease.buff.R
import model.Listing.ListingType
import app.userinfo.config.UserInfoConfigStore
import util.appendText
import extensions.launchUI
import extensions.setOnClick
import extensions.shake
import extensions.show
import extensions.hide
import ui.showTip
import utils.visibleIf
import app.listing.sell.ListingPreferenceViewModel

class ListingPreferenceActivity: BuffActivity() {
    companion object {
        /**
         * Read from the "_arg" intent extra; only `changePrice` is carried.
         */
        data class ListingPreferenceArgs(
            val changePrice: Boolean = false
        ): Serializable
    }

    private lateinit var binding: ActivityListingPreferenceBinding

    private val viewModel by viewModels<ListingPreferenceViewModel>()

    /**
     * False when the extra is missing or holds another type.
     */
    private val changePrice by lazy {
        (intent?.getSerializableExtra("_arg") as? ListingPreferenceArgs)?.changePrice ?: false
    }

    /**
     * True from the start of `checkAndSubmit` until a save callback fires; while it is set,
     * switch, type and value changes are refused.
     */
    private var submitting = false

    override fun onBackPressed() {
        // Focus is cleared first, so pending values are applied at once before leaving.
        binding.rentDaysMax.clearFocus()
        binding.autoFillDepositEdit.clearFocus()

        // An active job is normally still in its one-second wait. Re-emitting the current text
        // replaces it, and since focus was just cleared the new job checks and applies the value
        // without waiting.
        if (depositRateJob?.isActive == true) emitRateValue(binding.autoFillDepositEdit.text.toString().toDoubleOrNull())
        if (rentDaysJob?.isActive == true) emitRentDays(binding.rentDaysMax.text.toString().toIntOrNull())
        depositRateJob?.start()
        rentDaysJob?.start()
        launchUI {
            // Loops rather than joining once, because a job can be replaced while we wait:
            // clamping calls setText, which fires the watcher and launches a fresh emitter.
            while (depositRateJob?.isActive == true || rentDaysJob?.isActive == true) {
                depositRateJob?.join()
                rentDaysJob?.join()
            }
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityListingPreferenceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel.changePrice = changePrice

        // Stays in the loading state until the fetch either shows the holder or reports a failure
        // message; retry repeats the same fetch.
        binding.stateView.loading()
        binding.stateView.setOnRetryListener {
            viewModel.fetchPreference(
                onMessageResult = {
                    binding.stateView.setFailed(it)
                },
                onOK = {
                    binding.holder.show()
                    binding.stateView.hide()
                }
            )
        }
        viewModel.fetchPreference(
            onMessageResult = {
                binding.stateView.setFailed(it)
            },
            onOK = {
                binding.holder.show()
                binding.stateView.hide()
            }
        )
        // Runs before the fetch completes, so the collectors first draw whatever the flows hold,
        // then redraw once the preference arrives.
        init()
    }

    /**
     * Each field has at most one pending emitter, and starting a new one cancels the previous one.
     */
    private var depositRateJob: Job? = null
    private var rentDaysJob: Job? = null

    private fun emitRateValue(rate: Double?) {
        depositRateJob?.cancel()
        depositRateJob = null

        val rateEdit = binding.autoFillDepositEdit
        
        // The accepted range is min to max security rate as whole percents, e.g. with the
        // fallbacks 1.2 and 2.0 it is 120..200.
        depositRateJob = launchRateEmitter(
            rate = rate,
            editText = rateEdit,
            minRange = defaultDepositRate,
            maxRange = defaultRentRate
        ) {
            // Only the value half of the pair is replaced; the switch half is kept.
            onValueChanged(
                { viewModel.securityPriceRateState.value.second },
                { viewModel.securityPriceRateState.value = Pair(viewModel.securityPriceRateState.value.first, it) },
                it
            )
        }
    }

    /**
     * Debounces and clamps a typed percentage. Out-of-range input shows a tip and rewrites the
     * field to the nearest bound; only in-range input reaches `setValue`.
     */
    private fun launchRateEmitter(
        rate: Double?,
        editText: ListingPriceEditText,
        minRange: Int,
        maxRange: Int,
        setValue: (Double) -> Unit
    ): Job {
        return launchUI {
            // Waits only while the user is still typing; after focus is cleared the check runs at
            // once.
            if (editText.hasFocus()) {
                delay(1000L)
            }
            val rateRangeHint = getString(R.string.listing_preference_rate_range_hint, minRange.toString(), maxRange.toString())
            val rateMinEdge = getString(R.string.listing_preference_rate_min_edge_hint, minRange.toString())
            val rateMaxEdge = getString(R.string.listing_preference_rate_max_edge_hint, maxRange.toString())
            // Empty or non-numeric text is replaced by the minimum, e.g. "" becomes "120" with the
            // cursor placed at the end.
            if (rate == null) {
                editText.showTip(rateRangeHint)
                editText.setText(minRange.toString())
                editText.setSelection(minRange.toString().length)
            } else if (rate < minRange) {
                editText.showTip(rateMinEdge)
                editText.setText(minRange.toString())
                editText.setSelection(minRange.toString().length)
            } else if (rate > maxRange) {
                editText.showTip(rateMaxEdge)
                editText.setText(maxRange.toString())
                editText.setSelection(maxRange.toString().length)
            } else {
                // Converts back to a fraction, e.g. typed 150 is stored as 1.5.
                setValue(rate / 100.0)
            }
        }
    }

    private val rateWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Ignores text changes while the deposit switch is off, including the clearing done by
            // `setRateHint`.
            if (viewModel.securityPriceRateState.value.first) {
                emitRateValue(s.toString().toDoubleOrNull())
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Same debounce as `launchRateEmitter`, but any invalid number, whether too low or too high,
     * is replaced by the maximum.
     */
    private fun emitRentDays(rentDays: Int?) {
        rentDaysJob?.cancel()
        rentDaysJob = null

        val rentDaysEdit = binding.rentDaysMax
        rentDaysJob = launchUI {
            if (rentDaysEdit.hasFocus()) {
                delay(1000L)
            }
            val minDays = minRentDays
            val maxDays = maxRentDays
            val minDaysText = minDays.toString()
            val maxDaysText = maxDays.toString()
            val range = getString(R.string.listing_preference_rate_range_hint, minDaysText, maxDaysText)
            // The lower bound is exclusive: with the fallbacks 8 and 150, input 8 becomes "150", 9
            // is accepted and 151 becomes "150".
            if (rentDays == null || rentDays <= minDays || rentDays > maxDays) {
                rentDaysEdit.showTip(range)
                rentDaysEdit.setText(maxDaysText)
                rentDaysEdit.setSelection(maxDaysText.length)
            } else {
                // When `setRentDaysState` echoes the stored value back through the watcher,
                // `onValueChanged` sees an equal value and does not save again.
                onValueChanged(
                    { viewModel.rentOutDayState.value.second },
                    { viewModel.rentOutDayState.value = Pair(viewModel.rentOutDayState.value.first, it) },
                    rentDays
                )
            }
        }
    }

    private val rentDaysWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Only reacts while the rent-days switch is on, so clearing the field in hint mode
            // does nothing.
            if (viewModel.rentOutDayState.value.first) {
                emitRentDays(s.toString().toIntOrNull())
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    private fun init() {
        // `collect` never returns, so the listeners in each block must be set before it.
        launchUI {
            binding.defaultListingTypeSwitch.setOnCheckedChangeListener { _, isChecked ->
                onSwitchStateChanged(
                    { viewModel.shelveOrderState.value.first },
                    { viewModel.shelveOrderState.value = Pair(it, viewModel.shelveOrderState.value.second) },
                    binding.defaultListingTypeSwitch,
                    isChecked
                )
            }
            binding.typeSell.setOnClick {
                // If renting is disabled for the current game, rent is treated as unselected even
                // if the view is selected.
                val rentSelected = if (isFeatureEnabled()) binding.typeRent.isSelected else false
                val sellSelected = !binding.typeSell.isSelected
                // Toggles sell and keeps rent, e.g. from SELL_AND_RENT a tap on sell gives (false,
                // true), which is RENT.
                onListTypeChanged(toListType(sellSelected, rentSelected))
            }
            binding.typeRent.visibleIf(isFeatureEnabled())
            binding.typeRent.setOnClick {
                val rentSelected = isFeatureEnabled() && !binding.typeRent.isSelected
                val sellSelected = binding.typeSell.isSelected
                onListTypeChanged(toListType(sellSelected, rentSelected))
            }
            // Redraws the buttons on every state change, including the rollback after a failed
            // save.
            viewModel.shelveOrderState.collect {
                setListTypeState(it.first, it.second)
            }
        }

        launchUI {
            binding.rentDaysSwitch.setOnCheckedChangeListener { _, isChecked ->
                onSwitchStateChanged(
                    { viewModel.rentOutDayState.value.first },
                    { viewModel.rentOutDayState.value = Pair(it, viewModel.rentOutDayState.value.second) },
                    binding.rentDaysSwitch,
                    isChecked
                )
            }
            binding.rentDaysMax.addTextChangedListener(rentDaysWatcher)
            // The minimum is shown only as a hint and cannot be edited; tapping it explains the
            // limit.
            binding.rentDaysMin.setOnClick {
                toastShort(getString(R.string.rent_preference_rent_days_min_edge))
            }
            viewModel.rentOutDayState.collect {
                setRentDaysState(it.first, it.second)
            }
        }

        launchUI { // refresh min rent days hint
            viewModel.defaultRentDays.collect { min ->
                binding.rentDaysMin.hint = min.toString() + getString(R.string.unit_day)
            }
        }

        launchUI {
            binding.autoFillDepositSwitch.setOnCheckedChangeListener { _, isChecked ->
                onSwitchStateChanged(
                    { viewModel.securityPriceRateState.value.first },
                    { viewModel.securityPriceRateState.value = Pair(it, viewModel.securityPriceRateState.value.second) },
                    binding.autoFillDepositSwitch,
                    isChecked
                )
            }
            // Added after the switch listener, so the watcher reads the switch state from the flow
            // rather than from the view.
            binding.autoFillDepositEdit.addTextChangedListener(rateWatcher)
            viewModel.securityPriceRateState.collect {
                setDepositState(it.first, it.second)
            }
        }
    }

    /**
     * Fallbacks of 150 and 8 days are used until the preference has loaded.
     */
    private val maxRentDays: Int
        get() = viewModel.preference?.maxRentDays ?: 150

    private val minRentDays: Int
        get() = viewModel.preference?.minRentDays ?: 8

    /**
     * Used as the upper rate bound, e.g. 2.0 gives 200. Rounded to the nearest whole percent.
     */
    private val defaultRentRate: Int
        get() {
            val basicRate = viewModel.preference?.maxSecurityPriceRate ?: 2.0
            return basicRate.toBasisPoints()
        }

    private val defaultDepositRate: Int
        get() {
            val basicRate = viewModel.preference?.minSecurityPriceRate ?: 1.2
            return basicRate.toBasisPoints()
        }

    /**
     * Switch-off mode: the field is disabled and shows the stored or fallback value only as a
     * hint.
     */
    private fun setRentDaysHint(rentDays: String) {
        binding.rentDaysMax.isEnabled = false
        binding.rentDaysMax.text = null
        binding.rentDaysMax.hint = rentDays + getString(R.string.unit_day)
    }

    private fun setRentDaysText(rentDays: String) {
        binding.rentDaysMax.isEnabled = true
        binding.rentDaysMax.setText(rentDays)
    }

    private fun setRateText(rate: String) {
        binding.autoFillDepositEdit.isEnabled = true
        binding.autoFillDepositEdit.setText(rate)
    }

    private fun setRateHint(rate: String) {
        binding.autoFillDepositEdit.isEnabled = false
        binding.autoFillDepositEdit.text = null
        binding.autoFillDepositEdit.hint = SpannableStringBuilder().apply {
            appendText(rate)
            appendText(getString(CommonR.string.listing_preference_rate_of_price))
        }
    }

    /**
     * A null rent-days value is shown as 30.
     */
    private fun setRentDaysState(open: Boolean, rentDays: Int?) {
        binding.rentDaysSwitch.isChecked = open
        val daysString = (rentDays ?: 30).toString()
        if (open) {
            setRentDaysText(daysString)
        } else {
            setRentDaysHint(daysString)
        }
    }

    private fun setDepositState(open: Boolean, rate: Double?) {
        binding.autoFillDepositSwitch.isChecked = open
        // A null rate is shown as 120, i.e. 1.2 of the price.
        val rateString = (rate ?: 1.2).formatRate()
        if (open) {
            setRateText(rateString)
        } else {
            setRateHint(rateString)
        }
    }

    private fun resetTypeViews() {
        binding.typeSell.isEnabled = false
        binding.typeRent.isEnabled = false
        binding.typeSell.isSelected = false
        binding.typeRent.isSelected = false
    }

    /**
     * A null type selects sell alone, matching the fallback used by `toListType`.
     */
    private fun applyListType(listType: ListingType?) {
        binding.typeSell.isEnabled = true
        binding.typeRent.isEnabled = true
        when (listType) {
            null -> {
                binding.typeSell.isSelected = true
                binding.typeRent.isSelected = false
            }
            ListingType.SELL -> {
                binding.typeSell.isSelected = true
                binding.typeRent.isSelected = false
            }
            ListingType.RENT -> {
                binding.typeSell.isSelected = false
                binding.typeRent.isSelected = true
            }
            ListingType.SELL_AND_RENT -> {
                binding.typeSell.isSelected = true
                binding.typeRent.isSelected = true
            }
        }
    }

    private fun setListTypeState(open: Boolean, listType: ListingType?) {
        binding.defaultListingTypeSwitch.isChecked = open
        // When off, both buttons are disabled and deselected, whatever type is stored.
        if (open) {
            applyListType(listType)
        } else {
            resetTypeViews()
        }
    }

    // Rate as a percentage, e.g. 1.2 -> "120"
    private fun Double.formatRate() = (this * 100).roundToInt().toString()

    /**
     * Whole percent rounded to nearest, e.g. 1.234 gives 123 and 1.235 gives 124.
     */
    private fun Double.toBasisPoints() = (this * 100).roundToInt()

    private fun isFeatureEnabled(): Boolean {
        // Any result other than true counts as disabled.
        return UserInfoConfigStore.allowRentConfig.isEnabledFor(PersistentConfig.currentGame) == true
    }

    override fun finish() {
        // Callers only get RESULT_OK when the view model reports a change.
        if (viewModel.isPreferenceChanged()) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    /**
     * Deselecting everything falls back to SELL. From SELL that equals the current type, so
     * nothing is saved.
     */
    private fun toListType(isSellSelected: Boolean, isRentSelected: Boolean) = when {
        isSellSelected && isRentSelected -> ListingType.SELL_AND_RENT
        isSellSelected && !isRentSelected -> ListingType.SELL
        !isSellSelected && isRentSelected -> ListingType.RENT
        else -> ListingType.SELL
    }

    private fun checkAndSubmit(onNext: () -> Unit, onError: (String) -> Unit) {
        if (submitting) return
        submitting = true
        // On failed validation only the flag is cleared; `onError` is not called, so the
        // already-written state is kept.
        val checked = validateInputs()
        if (!checked) {
            submitting = false
        } else {
            viewModel.savePreference(
                onMessageResult = {
                    onError(it)
                    submitting = false
                },
                onOK = {
                    onNext()
                    submitting = false
                }
            )
        }
    }

    /**
     * Checks settings in order, type, rent days, then rate. The first one that is on but has no
     * value gets a toast and a shake, and the check stops there.
     */
    private fun validateInputs(): Boolean {
        val typePair = viewModel.shelveOrderState.value
        if (typePair.first && typePair.second == null) {
            toastShort(getString(R.string.listing_preference_choose_default_list_type))
            binding.typeRent.shake(50)
            return false
        }
        val rentDayPair = viewModel.rentOutDayState.value
        if (rentDayPair.first && rentDayPair.second == null) {
            toastShort(getString(R.string.listing_preference_choose_rent_days))
            binding.rentDaysMax.shake(50)
            return false
        }
        val ratePair = viewModel.securityPriceRateState.value
        if (ratePair.first && ratePair.second == null) {
            toastShort(getString(R.string.listing_preference_choose_rate))
            binding.autoFillDepositEdit.shake(50)
            return false
        }
        return true
    }

    /**
     * Handles a switch toggle. It writes the new on/off state and saves it; if the save fails, the
     * switch and the state go back to `rawOpen`.
     */
    private fun onSwitchStateChanged(
        getOpen: () -> Boolean?,
        updateOpen: (Boolean) -> Unit,
        vSwitch: SwitchCompat,
        open: Boolean
    ) {
        // A null current state ignores the toggle.
        val rawOpen = getOpen() ?: return
        if (open != rawOpen) {
            if (submitting) {
                // Flips the view back. The listener fires again with the stored state, which now
                // equals `rawOpen`, so nothing further happens.
                vSwitch.isChecked = !open
                return
            }

            updateOpen(open)
            // Success re-applies `open` to the switch in case a redraw changed it while the save
            // was running.
            checkAndSubmit({ vSwitch.isChecked = open }, {
                vSwitch.isChecked = rawOpen
                updateOpen(rawOpen)
                toastShort(it)
            })
        }
    }

    /**
     * Optimistically stores the new type and saves it; `currentType` is captured first so a
     * failure can restore it.
     */
    private fun onListTypeChanged(newListType: ListingType?) {
        if (submitting) return

        val currentTypePair = viewModel.shelveOrderState.value
        val currentType = currentTypePair.second

        // Type changes apply only while the default-type switch is on; a failed commit restores
        // the previous type.
        if (!currentTypePair.first || newListType == currentTypePair.second) {
            return
        }
        viewModel.shelveOrderState.value = Pair(currentTypePair.first, newListType)
        checkAndSubmit({}, {
            viewModel.shelveOrderState.value = Pair(viewModel.shelveOrderState.value.first, currentType)
            toastShort(it)
        })
    }

    /**
     * Generic save-with-rollback for a single value: equal values are skipped, and on failure
     * `updateValue` gets the value held before the change.
     */
    private fun <T> onValueChanged(
        getValue: () -> T,
        updateValue: (T) -> Unit,
        newValue: T
    ) {
        if (submitting) return

        val currentValue = getValue()

        // Uses equals, so for rates 1.5 and 1.50 count as the same and no save is made.
        if (currentValue == newValue) {
            return
        }
        updateValue(newValue)
        checkAndSubmit({}, {
            updateValue(currentValue)
            toastShort(it)
        })
    }
}
