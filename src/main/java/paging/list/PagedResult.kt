/*
 * A BaseResponse that holds one page of items and its PageInfo, with code preset to "OK".
 */
package paging.list

import api.BaseResponse
import app.paging.PageInfo

open class PagedResult<ITEM>(override val pageInfo: PageInfo, override val items: List<ITEM>): BaseResponse(), PageInfo.Pageable<ITEM> {

    init {
        code = "OK"
    }

    override fun isPageable(): Boolean = true

}
