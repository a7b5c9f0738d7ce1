package listener

/** The same click listener as [OnClickListener]; rows and screens name it so. */
typealias ClickListener = OnClickListener
