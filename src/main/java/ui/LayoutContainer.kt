package ui

/**
 * A view holder that finds its views in its own item view (the selling list's header and summary
 * rows); it marks them and adds nothing to them.
 */
interface LayoutContainer
