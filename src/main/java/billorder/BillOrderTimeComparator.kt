package billorder

import com.netease.buff.market.model.BillOrder

internal object BillOrderTimeComparator : Comparator<BillOrder> {

    override fun compare(left: BillOrder, right: BillOrder): Int {
        // The arguments are swapped, so orders with a later createdAt sort first.
        return compareValues(right.createdAt(), left.createdAt())
    }

}
