package com.netease.buff.market.view

/** The badge of an item whose listing is under review: [app.badge.EvdeNiaReviewStateDrawable]. */
typealias EvdeNiaReviewStateDrawable = app.badge.EvdeNiaReviewStateDrawable
