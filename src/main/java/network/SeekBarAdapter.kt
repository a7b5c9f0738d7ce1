/*
 * Gives empty implementations of every SeekBarChangeListener callback, so subclasses override only
 * the ones they need.
 */
package network

import android.widget.SeekBar

open class SeekBarAdapter : SeekBarChangeListener {

  override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

  override fun onStartTrackingTouch(seekBar: SeekBar) {}

  override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
