/*
 * Callbacks for seek bar progress changes and for the start and stop of touch tracking.
 */
package network

import android.widget.SeekBar

interface SeekBarChangeListener {
  fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean)
  fun onStartTrackingTouch(seekBar: SeekBar)
  fun onStopTrackingTouch(seekBar: SeekBar)
}
