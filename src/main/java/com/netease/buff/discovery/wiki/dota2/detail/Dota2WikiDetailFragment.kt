/*
 * Shows a hero's items in a vertical RecyclerView whose columns can also be dragged sideways, with
 * an ItemStatsView header above the list. The hero detail travels as JSON under argument key "d":
 * newInstance writes it and parseHeroDetail reads it back on first use. On lazy init, bindItems
 * measures the widest text of each column, puts a fresh header at index 0 of the container and
 * builds the adapter with those widths. After that, a touch listener sorts moves into vertical
 * scrolls or column drags, a gesture detector turns taps into item navigation, and a one-shot
 * pre-draw listener adds the decorations. Currency changes and updateAdapter only rebind rows once
 * the adapter exists.
 */
package com.netease.buff.discovery.wiki.dota2.detail

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BaseFragment2
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiHeroDetailResponse
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse
import com.netease.buff.databinding.Dota2WikiDetailBinding
import decoration.DividerDecoration
import decoration.DrawableDecoration
import ui.dialog.FormEncoder
import kotlin.math.abs
import listadapter.Dota2WikiDetailListAdapter
import app.resources.ColorRes
import app.resources.DimenRes
import resources.DrawableIds
import app.listing.router.Dota2WikiNavigator
import app.stats.view.ItemStatsView
import extensions.childAt
import util.colorOf
import util.dimenPx
import extensions.getDrawableCompat
import extensions.spToPx
import util.toActivityLaunchable

class Dota2WikiDetailFragment: BaseFragment2() {
    private var binding: Dota2WikiDetailBinding? = null
    override val monitorCurrencyChanges: Boolean
        get() = true

    /**
     * Parsed on first access, which is normally bindItems during onLazyInit, so the arguments from
     * newInstance must already be set by then.
     */
    private val heroDetail: Dota2WikiHeroDetailResponse.HeroDetail by lazy { parseHeroDetail(arguments) }
    /**
     * Computes the column widths before it builds anything, because the header and the adapter
     * both take those strings as their sizing samples. A call after the view is gone does nothing.
     */
    fun bindItems(newList: List<Dota2WikiResponse.Dota2WikiItem>) {
        val binding = this.binding ?: return
        updateTitles(newList)
        // Only a header at index 0 is removed, so repeated calls replace the previous
        // ItemStatsView instead of stacking a new one above it.
        if (binding.container.childAt(0) is ItemStatsView) {
            binding.container.removeView(binding.container.childAt(0))
        }
        // The widest strings map to the columns like this: primaryText sets maxLength,
        // secondaryText sets maxPrice, grade or collection sets maxCategory, and extraText sets
        // maxRarity. The adapter receives the same strings in the same order.
        val itemStatsView = ItemStatsView(true, requireContext(), maxLength = secondWidestText, maxPrice = thirdWidestText, maxCategory = fourthWidestText, maxRarity = firstWridestText)

        binding.container.addView(itemStatsView, 0)
        adapter = Dota2WikiDetailListAdapter(
                itemStatsView,
                requireContext(),
                heroDetail.items,
                secondWidestText, thirdWidestText, fourthWidestText, firstWridestText
        )
        binding.list.adapter = adapter
    }

    /**
     * Only set in bindItems, so every later reader checks isInitialized first to avoid
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: Dota2WikiDetailListAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        lazyInit = false
        binding = Dota2WikiDetailBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    /**
     * This can arrive before onLazyInit has bound anything, so rows are refreshed only when both
     * the lazy init and the adapter are done.
     */
    override fun onCurrencyUpdated() {
        super.onCurrencyUpdated()
        if(initialized) {
            if (::adapter.isInitialized) {
                adapter.notifyDataSetChanged()
            }
        }
    }
    private val layoutManager by lazy {
        LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }
    private val gestureDetector by lazy { GestureDetector(requireContext(), gestureListener) }
    /**
     * Consumes a single tap on a row by opening that item's detail page. Taps that land between
     * rows fall through to the default result.
     */
    private val gestureListener by lazy {

        object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val binding = this@Dota2WikiDetailFragment.binding ?: return super.onSingleTapUp(e)
                val child = binding.list.findChildViewUnder(e.x, e.y)
                if (child != null) {
                    // The adapter position, not the child's index in the list, picks the item,
                    // because recycled child views do not match list positions.
                    val position = binding.list.getChildAdapterPosition(child)
                    val context = child.context
                    val buffActivity = context.toActivityLaunchable()
                    val data = (binding.list.adapter as Dota2WikiDetailListAdapter).getItem(position)
                    Dota2WikiNavigator.startDetail(buffActivity, itemId = data.id)
                    return true
                }
                return super.onSingleTapUp(e)
            }
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onLazyInit() {
        // Binds the data first so that adapter is set before the touch listener below can call
        // onHorizontalDrag on it.
        val binding = binding ?:  return

        bindItems(heroDetail.items)

        val list = binding.list
        list.setHasFixedSize(true)
        list.layoutManager = layoutManager
        // This listener runs before the RecyclerView's own handling and calls list.onTouchEvent
        // itself only when it lets an event through. Returning true here keeps an event from
        // scrolling the list.
        list.setOnTouchListener(object : View.OnTouchListener {
            private var lastX: Float = 0f
            private var lastY: Float = 0f
            private var downX: Float = 0f
            private var downY: Float = 0f
            // At most one of these flags is set during a gesture, because each branch returns
            // early while the other flag holds. Both flags are cleared again on ACTION_UP or
            // ACTION_CANCEL.
            private var isVerticalScroll = false
            private var isHorizontalDrag = false

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    downX = event.x
                    downY = event.y
                    lastX = event.x
                    lastY = event.y
                }

                if (event.action == MotionEvent.ACTION_MOVE) {
                    val curX = event.x
                    val curY = event.y

                    // mostly vertical movement: leave it to the list's own scrolling
                    if (abs(lastY - curY) > 0 && abs(curX - lastX) / abs(lastY - curY) < 1 || abs(curX - lastX) > 0 && abs(curX - lastX) / abs(lastY - curY) > 1 && abs(curX - lastX) / abs(lastY - curY) < 1 && abs(lastY - curY) > 0) {
                        // Once a column drag has started, vertical moves are swallowed until the
                        // finger lifts, so the list does not start scrolling in the middle of a
                        // drag.
                        if (isHorizontalDrag) {
                            lastX = curX
                            lastY = curY
                            return true
                        }


                        // This branch does not move lastX and lastY, so later ratios are still
                        // measured from the last point that was stored.
                        isVerticalScroll = true

                    }

                    // mostly horizontal movement: drag the columns in the adapter
                    if ((abs(curX - lastX) > 0 && abs(curX - lastX) / abs(lastY - curY) > 1)) {
                        // A gesture that began as a vertical scroll never turns into a column
                        // drag.
                        if (isVerticalScroll) {
                            lastX = curX
                            lastY = curY
                            return true
                        }



                        isHorizontalDrag = true
                        // The delta is signed: a positive value means the finger moved right since
                        // the last event.
                        adapter.onHorizontalDrag(curX - lastX)

                        lastX = curX
                        lastY = curY
                        return true
                    }
                }
                // Ending a drag tells the adapter and consumes the event, so the list never
                // receives an up event for a drag it did not see.
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    if (isHorizontalDrag) {
                        isHorizontalDrag = false
                        adapter.onHorizontalDragEnd() // 结束
                        return true
                    }
                    isVerticalScroll = false
                }

                // Swallows every other event while a drag is active, including pointer events that
                // the branches above do not handle.
                if (isHorizontalDrag) {
                    return true
                }

                return list.onTouchEvent(event)
            }
        })
        // The tap is intercepted only when onSingleTapUp returned true, which means a row was hit
        // and navigation started. All other events reach the children as usual.
        list.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (gestureDetector.onTouchEvent(e)) {
                    return true
                }
                return false
            }

        })



        val viewTreeObserver = list.viewTreeObserver
        // Runs only once, before the first draw after setup. It removes itself first, then adds
        // the decorations a single time.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // A stored ViewTreeObserver can stop being alive, and removing a listener from a
                // dead one throws, so in that case the view's current observer is used.
                if (viewTreeObserver.isAlive) viewTreeObserver.removeOnPreDrawListener(this)
                else list.viewTreeObserver.removeOnPreDrawListener(this)

                // Draws a divider above the first row but not below the last one.
                binding.list.addItemDecoration(
                        DividerDecoration(
                                resources, dimenPx(DimenRes.dividerSize),
                                colorOf(ColorRes.dividerColor), drawFirst = true, drawLast = false
                        )
                )

                // The right offset is two thirds of edgeOffset, using integer division: 31px gives
                // 31*2/3 = 20px.
                binding.list.addItemDecoration(
                        DrawableDecoration(
                            activity,
                            resources.getDrawableCompat(DrawableIds.edgeDrawable), rightEdgeOffset = resources.getDimensionPixelSize(DimenRes.edgeOffset) * 2 / 3
                        )
                )
                // Returning false cancels this drawing pass, so the next frame is drawn with the
                // new decorations.
                return false
            }
        })



    }
    companion object {
        /**
         * A null bundle raises IllegalArgumentException. A missing "d" entry is passed on as an
         * empty string, and a null parse result also raises IllegalArgumentException.
         */
        fun parseHeroDetail(arguments: Bundle?): Dota2WikiHeroDetailResponse.HeroDetail {
            if (arguments == null) {
                throw IllegalArgumentException("arguments should not be null")
            } else {
                val data = arguments.getString("d") ?: ""
                return FormEncoder.gson.fromJson(data, Dota2WikiHeroDetailResponse.HeroDetail::class.java, false, false)
                        ?: throw IllegalArgumentException("convert data to Dota2WikiHeroDetailResponse.HeroDetail failed")
            }
        }

        /**
         * Writes the detail under the same "d" key that parseHeroDetail reads, so the two must
         * change together.
         */
        fun newInstance(heroDetail: Dota2WikiHeroDetailResponse.HeroDetail): Dota2WikiDetailFragment {
            val dialog = Dota2WikiDetailFragment()
            val bundle = Bundle()
            bundle.putString("d", FormEncoder.toJson(heroDetail, Dota2WikiHeroDetailResponse.HeroDetail::class.java))
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * These hold the longest-rendering string of each column from the last updateTitles call. They
     * stay empty until bindItems runs.
     */
    private var firstWridestText: String = ""
    private var secondWidestText: String = ""
    private var thirdWidestText: String = ""
    private var fourthWidestText: String = ""
    /**
     * Used only for measuring, at 12sp converted to pixels, so widths are compared in rendered
     * pixels.
     */
    private val paint by lazy {
        Paint().apply {
            this.style= Paint.Style.FILL
            this.textSize = resources.spToPx(12).toFloat()
            color = Color.WHITE
        }
    }
    /**
     * Does nothing before lazy init or without a view. swapAdapter is given the same adapter with
     * true, so the existing row views are recycled and every row binds again.
     */
    fun updateAdapter(newList: List<Dota2WikiResponse.Dota2WikiItem>) {
        if (!initialized || !::adapter.isInitialized || binding == null) {
            return
        }
        val binding = this@Dota2WikiDetailFragment.binding!!
        adapter.updateItems(newList)
        binding.list.swapAdapter(adapter, true)
    }

    /**
     * Keeps, per column, the text with the largest measured width. Because the comparison is >=, a
     * tie goes to the later item, and the first item always replaces the empty starting value.
     */
    private fun computeWidestTexts(items: List<Dota2WikiResponse.Dota2WikiItem>): List<String> {
        var firstWidestText= ""
        var secondWidestText= ""
        var thirdWidestText= ""
        var fourthWidestText= ""
        items.forEach {
            if (measureWidth(it.extraText) >= measureWidth(firstWidestText)) {
                firstWidestText = it.extraText
            }
            if (measureWidth(it.primaryText) >= measureWidth(secondWidestText)) {
                secondWidestText = it.primaryText
            }
            if (measureWidth(it.secondaryText) >= measureWidth(thirdWidestText)) {
                thirdWidestText = it.secondaryText
            }
            val gradeShortName = it.gradeShortName
            val collectionShortName = it.collectionShortName
            // When either short name is null or empty, the template joins the two. Otherwise the
            // longer one by character count wins, and a tie keeps the grade: "Rare" against "TI9"
            // gives "Rare".
            val fourthText = if (gradeShortName.isNullOrEmpty() || collectionShortName.isNullOrEmpty()) {
                "$gradeShortName$collectionShortName"
            } else if (gradeShortName.length >= collectionShortName.length) {
                gradeShortName
            } else {
                collectionShortName
            }

            if (measureWidth(fourthText) >= measureWidth(fourthWidestText)) {
                fourthWidestText = fourthText
            }
        }
        // The order here must match the destructuring in updateTitles: extraText, primaryText,
        // secondaryText, then the grade or collection text.
        return listOf(firstWidestText,secondWidestText,thirdWidestText,fourthWidestText)
    }

    /**
     * Measuring in pixels rather than characters means a short string of wide glyphs can beat a
     * longer string of narrow ones.
     */
    private fun measureWidth(text: String): Float {
        return paint.measureText(text)
    }

    /**
     * Stores the four measured strings for bindItems, which passes them on to the header and the
     * adapter.
     */
    private fun updateTitles(items: List<Dota2WikiResponse.Dota2WikiItem>) {
        val (firstWidestText, secondWidestText, thirdWidestText, fourthWidestText) = computeWidestTexts(items)
        this.firstWridestText = firstWidestText
        this.secondWidestText = secondWidestText
        this.thirdWidestText = thirdWidestText
        this.fourthWidestText = fourthWidestText
    }

}
