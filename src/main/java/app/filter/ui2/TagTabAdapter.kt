/*
 * Shows the categories of one TaggedItemCategoryGroup as tab views, one per category, in the
 * group's order. The adapter only creates the views. Both what each tab shows and what a tap does
 * come from the two callbacks, and each holder keeps its bound category so a tap reports that
 * category together with its view.
 */
package app.filter.ui2

import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import extensions.onClick
import com.netease.buff.market.filters.ui.FilterTabItemView
import com.netease.buff.market.search.model.TaggedItemCategoryGroup

internal class TagTabAdapter(
        private val tagFilterGroup: TaggedItemCategoryGroup,
        private val onTabClick: (category: TaggedItemCategoryGroup.TaggedItemCategory, tabView: FilterTabItemView) -> Unit,
        private val populateTabView: (category: TaggedItemCategoryGroup.TaggedItemCategory, tabView: FilterTabItemView) -> Unit
) : RecyclerView.Adapter<TagTabAdapter.TagTabViewHolder>() {

    /**
     * Position indexes straight into categories, which also gives the item count, so both stay
     * consistent only while that list is unchanged or the adapter is notified.
     */
    override fun onBindViewHolder(holder: TagTabViewHolder, position: Int) {
        holder.bind(tagFilterGroup.categories[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagTabViewHolder {
        val tabView = FilterTabItemView(parent.context).also {
            // Full parent width, height from content, with the shadow mask on the end edge.
            it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.shadowMaskGravity = Gravity.END
        }
        return TagTabViewHolder(tabView, onTabClick, populateTabView)
    }

    override fun getItemCount(): Int {
        return tagFilterGroup.categories.size
    }

    class TagTabViewHolder(
            val view: FilterTabItemView,
            private val onTabClick: (
                    category: TaggedItemCategoryGroup.TaggedItemCategory,
                    tabView: FilterTabItemView
            ) -> Unit,
            private val populateTabView: (
                    category: TaggedItemCategoryGroup.TaggedItemCategory,
                    tabView: FilterTabItemView
            ) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        private lateinit var category: TaggedItemCategoryGroup.TaggedItemCategory

        /**
         * One listener per holder, set at creation; it reads category when tapped, so after
         * recycling it reports the latest bound category.
         */
        init {
            view.onClick {
                onTabClick(category, view)
            }
        }

        fun bind(category: TaggedItemCategoryGroup.TaggedItemCategory) {
            this.category = category
            // Runs on every bind; because a recycled view keeps whatever the previous category
            // set, populateTabView has to set all of the view's state.
            populateTabView(category, view)
        }
    }
}
