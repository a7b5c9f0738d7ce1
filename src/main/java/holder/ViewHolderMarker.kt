package holder

/**
 * Marks the adapters' own view holders (such as the paging footer), which hold no data item.
 */
interface ViewHolderMarker
