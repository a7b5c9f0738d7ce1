package recycler

/**
 * Marks a row holder that shows a fixed row of the list (a label, a text) rather than one of its
 * data items.
 */
interface StaticItemHolder
