package listener

/** The same click listener as [OnClickListener]; some views name it so. */
typealias ViewClickListener = OnClickListener
