// Stand-in for the video player library's control view (player.VideoControlView): a play/pause
// button over a seek bar that shows how much is loaded and played. Its owner sets the progress.
package player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/** The controls under a video. */
public class VideoControlView extends LinearLayout {
    private final Button playButton;
    private final SeekBar seekBar;

    public VideoControlView(Context context) {
        this(context, null);
    }

    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new Button(context);
        playButton.setText("Play");
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public Button getPlayButton() {
        return playButton;
    }

    /** Shows whether the video plays: the button offers the other. */
    public void setPlaying(boolean playing) {
        playButton.setText(playing ? "Pause" : "Play");
    }

    /** Back to the start: nothing loaded or played, the buttons shown. */
    public void reset() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        playButton.setVisibility(VISIBLE);
    }

    public void hideButtons() {
        playButton.setVisibility(GONE);
    }

    /** [progress] percent of the video is played. */
    public void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /** [progress] percent of the video is loaded. */
    public void setSeekBarBufferProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }
}
