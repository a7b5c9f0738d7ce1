package util

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.netease.buff.R

/**
 * Shows the button in the secondary style: the secondary button background with the primary
 * colour as its text colour.
 */
fun TextView.applyForSecondaryButton() {
    setBackgroundResource(R.drawable.alt_button_background_secondary)
    setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
    visibility = View.VISIBLE
}
