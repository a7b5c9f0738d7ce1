/*
 * Shows a horizontal row of star cells as a RecyclerView, one cell per maxStarCount, lighting the
 * leftmost starLightUpCount cells. Styled attributes are read first in init, then initRecyclerView
 * builds the layout manager, spacing decoration and an adapter that reads the view's fields at
 * bind time. Every setter that changes what a star looks like calls notifyDataSetChanged so all
 * cells rebind with the new state. A click reports the business id and a one-based star count to
 * the listener; the view does not change its own lit count on click.
 */
package com.netease.buff.rating

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appcontext.AppContextHolder
import com.netease.buff.R
import sv.ValueProvider
import util.dpToPx
import util.drawableOf
import extensions.getDrawableCompat
import utils.resolveDrawable
import decoration.SpacingItemDecoration
import listener.ThrottledClickListener

class StarRatingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Names the two built-in lit drawables that setLightUpDrawableStyle can switch to.
     */
    enum class LightUpStyle(override val value: String) : ValueProvider {
        BLUE("blue"),
        YELLOW("yellow")
    }

    companion object {

        /**
         * Computed once from application resources when the companion loads, so both defaults are
         * pixel values.
         */
        private val defaultStarSize = AppContextHolder.get().resources.dpToPx(30f)

        /**
         * Serves as the default gap between stars, handed to the spacing decoration, not as cell
         * padding.
         */
        private val defaultStarPadding = AppContextHolder.get().resources.dpToPx(6f)
    }

    interface ClickListener {

        fun onRatingClick(ratingBusinessId: String?, starCount: Int)
    }

    class StarViewHolder(val starView: ImageView) : RecyclerView.ViewHolder(starView)

    private var ratingBusinessId: String? = null

    private var clickListener: ClickListener? = null

    private var maxStarCount: Int = 5

    private var starSize: Int = defaultStarSize

    private var starSpacing: Int = defaultStarPadding

    private var starPadding: Int = 0

    private var clickEnable: Boolean = true

    var starLightUpCount: Int = 0
        private set

    private var lightUpDrawable: Drawable? = null
        set(value) {
            field = value
            // While init is still running the adapter is null, so the safe call skips the refresh
            // until initRecyclerView installs one.
            adapter?.notifyDataSetChanged()
        }

    private var unlitDrawable: Drawable? = null

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.StarRatingView, defStyleAttr, 0).apply {
            try {
                maxStarCount = getInteger(R.styleable.StarRatingView_maxStarCount, 5)
                // Capped at maxStarCount: with the default of 5 stars, an attribute of 7 lights 5.
                starLightUpCount = Math.min(
                    getInteger(R.styleable.StarRatingView_starLightUpCount, 0), maxStarCount
                )
                lightUpDrawable = getDrawable(R.styleable.StarRatingView_lightUpDrawable)
                    ?: resolveDrawable(R.drawable.ic_star_yellow)
                unlitDrawable = getDrawable(R.styleable.StarRatingView_unlitDrawable)
                    ?: resolveDrawable(R.drawable.ic_star_unlit)
                starSize = getDimensionPixelSize(R.styleable.StarRatingView_starSize, defaultStarSize)
                starSpacing = getDimensionPixelSize(R.styleable.StarRatingView_starSpacing, defaultStarPadding)
                starPadding = getDimensionPixelSize(R.styleable.StarRatingView_starPadding, 0)
                clickEnable = getBoolean(R.styleable.StarRatingView_clickEnable, true)
            } finally {
                recycle()
            }
        }
        // Runs after the attributes are read, because the decoration takes starSpacing when it is
        // created.
        initRecyclerView()
    }

    fun initRecyclerView() {

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        addItemDecoration(SpacingItemDecoration(starSpacing, 0))

        itemAnimator = null

        adapter = object : RecyclerView.Adapter<StarViewHolder>() {

            override fun onBindViewHolder(holder: StarViewHolder, position: Int) {

                // Falls back to the blue star when the chosen lit or unlit drawable is null.
                val starDrawable =
                    getStarDrawable(position) ?: drawableOf(R.drawable.ic_star_blue)

                with(holder.starView) {
                    setPadding(starPadding, starPadding, starPadding, starPadding)
                    setImageDrawable(starDrawable)
                }

                // Each rebind applies the current clickEnable, which is how setClickEnable reaches
                // stars already on screen.
                if (clickEnable) {
                    with(holder.starView) {
                        isClickable = true
                        isFocusable = true
                        // Repeated clicks within 1000 ms are ignored
                        setOnClickListener(object : ThrottledClickListener(1000L) {
                            override fun onClick(v: View) {
                                // Position is zero-based, so the third star reports 3; the lit
                                // count is left for the listener to update.
                                val starCount = Math.min(position + 1, maxStarCount)
                                clickListener?.onRatingClick(ratingBusinessId, starCount)
                            }
                        })
                        background = drawableOf(R.drawable.bg_star_clickable)
                    }
                } else {
                    holder.starView.isClickable = false
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StarViewHolder {
                val starView = AppCompatImageView(context).apply {
                    // Each cell is starSize plus padding on both sides high, so a 30dp star with 4dp
                    // padding is 38dp high; it is as wide as its picture, so the star's word has room.
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, starSize + starPadding * 2
                    )
                }
                return StarViewHolder(starView)
            }

            // One cell per possible star; unlit cells still take space.
            override fun getItemCount() = maxStarCount
        }
    }

    private fun getStarDrawable(position: Int): Drawable? {
        return if (isStarLitUp(position)) {
            lightUpDrawable
        } else {
            unlitDrawable
        }
    }

    fun updateStarLightUpCount(count: Int) {
        // Out-of-range counts are clamped: 8 with five stars becomes 5, and -1 becomes 0.
        starLightUpCount = count.coerceIn(0, maxStarCount)
        adapter?.notifyDataSetChanged()
    }

    fun setClickEnable(clickEnable: Boolean) {
        this.clickEnable = clickEnable
        adapter?.notifyDataSetChanged()
    }

    fun setLightUpDrawableStyle(starLightUpStyle: LightUpStyle) {
        // Assigning through the lightUpDrawable setter rebinds the row, so no separate refresh is
        // needed here.
        lightUpDrawable = when (starLightUpStyle) {
            LightUpStyle.BLUE -> context.getDrawableCompat(R.drawable.ic_star_blue)
            LightUpStyle.YELLOW -> context.getDrawableCompat(R.drawable.ic_star_yellow)
        }
    }

    fun getRatingBusinessId(): String? = ratingBusinessId

    fun isStarLitUp(position: Int): Boolean {
        // With starLightUpCount 3, positions 0, 1 and 2 are lit and position 3 is not.
        return (position + 1) <= starLightUpCount
    }

    fun setRatingBusinessId(id: String) {
        ratingBusinessId = id
    }

    fun setRatingClickListener(clickListener: ClickListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.clickListener = clickListener
    }
}
