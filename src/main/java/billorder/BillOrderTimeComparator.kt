package billorder

import com.netease.buff.market.model.BillOrder

internal object BillOrderTimeComparator : Comparator<BillOrder> {

    override fun compare(left: BillOrder, right: BillOrder): Int {
        // The arguments are swapped, so orders created later sort first.
        return compareValues(right.creationTimeSeconds, left.creationTimeSeconds)
    }

}
