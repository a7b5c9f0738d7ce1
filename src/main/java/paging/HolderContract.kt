package paging

/** The selection contract that a paging list hands its view holders; the same as [app.paging.SelectionPolicy]. */
typealias HolderContract = app.paging.SelectionPolicy
