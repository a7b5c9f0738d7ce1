package sellitem

/** The state the listing preview reports for an item of the selling panel: [app.sell2.ListingPreviewState]. */
typealias WeaponCaseReviewState = app.sell2.ListingPreviewState
