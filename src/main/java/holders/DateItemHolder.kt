package holders

import android.widget.TextView
import app.match.format.MatchFormatter
import ui.dialog.SelectionAdapter.ViewHolderFactory

/** One day of a date strip (its start time in seconds); a tap hands [onClick] the row's position. */
class DateItemHolder(private val textView: TextView, private val onClick: (Int) -> Unit) : ViewHolderFactory<Long>(textView) {

    init {
        textView.setOnClickListener { onClick(bindingAdapterPosition) }
    }

    override fun bind(position: Int, item: Long) {
        textView.text = MatchFormatter.formatDate(item * 1000L)
    }
}
