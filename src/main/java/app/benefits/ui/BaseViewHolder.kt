/*
 * Shared base type for the benefits list holders, binding ListItem values from the paged adapter.
 */
package app.benefits.ui

import android.view.View
import app.benefits.ui.MyBenefitsFragment.ListItem
import app.paging.PagingViewHolder

abstract class BaseViewHolder(view: View): PagingViewHolder<ListItem>(view)
