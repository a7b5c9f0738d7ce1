// Stand-in for the video player library's player view (player.VideoPlayerView): it shows a black
// area where the picture would be (the stand-in player decodes no frames) and hands the calls of its
// owner to the player set with setLightPlayer.
package player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Shows a player's video. */
public class VideoPlayerView extends FrameLayout {
    private VideoPlayer player;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Shows [player]'s video here. */
    public void setLightPlayer(VideoPlayer player) {
        this.player = player;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    /** Has the player load [url]; a view without a player does nothing. */
    public void prepare(Activity activity, String url) {
        if (player != null) player.prepare(url);
    }

    public void setPlaying(boolean playing) {
        if (player != null) player.setPlaying(playing);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setPlayerVolume(float volume) {
        if (player != null) player.setVolume(volume);
    }

    /** Stops showing the player; the player keeps its video for whoever shows it next. */
    public void release() {
        if (player != null) player.setPlaying(false);
        player = null;
    }

    /** The video's width in pixels: 0, as no frame is decoded. */
    public int getMediaSourceWidth() {
        return 0;
    }

    /** The video's height in pixels: 0, as no frame is decoded. */
    public int getMediaSourceHeight() {
        return 0;
    }
}
