package pager

/** A page of a pager that hears when it is selected and when the pager has settled on it. */
interface PageSelectionListener {

    /** The page became the selected one ([visible]) or stopped being it. */
    fun onPageSelected(visible: Boolean)

    /** The pager came to rest, with this page shown ([visible]) or not. */
    fun onPageSettled(visible: Boolean)
}
