/*
 * Backs a RecyclerView of user-show categories, holding its own copy of the list and one selected
 * value. Subclasses supply the view holder, and each bind passes it the position, the category and
 * the selected value, so each row works out for itself whether it is selected.
 */
package com.netease.buff.usershow.publish

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.usershow.network.response.UserShowCategoriesResponse
import utils.inflate

internal abstract class CategoryAdapter(items: List<UserShowCategoriesResponse.Category> = listOf()): RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    abstract class CategoryViewHolder(val view: View): RecyclerView.ViewHolder(view) {

        abstract fun bind(pos: Int, data: UserShowCategoriesResponse.Category, single: String?)
    }

    protected var selectedValue: String? = null

    /**
     * ArrayList copies items, so later changes to the caller's list don't reach the adapter.
     */
    protected val categories = ArrayList(items)

    protected val selectedPositions = ArrayList<Int>(4)

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(position, categories[position], selectedValue)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return createViewHolder(parent.inflate(R.layout.user_show_category_item, false))
    }

    abstract fun createViewHolder(view: View): CategoryViewHolder

    override fun getItemCount(): Int {
        return categories.size
    }

    /**
     * Returns null when no display name matches. A match whose value is null or empty keeps the
     * old selection. No rows are redrawn here.
     */
    fun selectCategory(displayName: String): Unit? {
        return categories.firstOrNull {
            it.displayName == displayName
        }?.run {
            if (!value.isNullOrEmpty()) {
                selectedValue = value
            }
        }
    }

    /**
     * On a match with a non-empty value this clears any selection, not only this category's. Rows
     * are not redrawn.
     */
    fun deselectCategory(displayName: String) {
        categories.firstOrNull {
            it.displayName == displayName
        }?.apply {
            if (!value.isNullOrEmpty()) {
                selectedValue = null
            }
        }
    }

    /**
     * The selection becomes singleSelect, so calling this without it clears the selection.
     */
    fun updateData(items: List<UserShowCategoriesResponse.Category>, singleSelect: String? = null) {
        this.categories.clear()
        this.categories.addAll(items)
        selectedPositions.clear()
        this.selectedValue = singleSelect
        notifyDataSetChanged()
    }
}
