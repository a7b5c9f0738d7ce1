// Stand-in for the video player library's event listener (video.VideoEventListener): what a player
// tells its owner as a video loads, plays, fails and ends. Every event does nothing by default.
package video;

/** The events of a player. */
public abstract class VideoEventListener {
    /** The video started loading. */
    public void onLoadingStart() {}

    /** The video is loaded and can play. */
    public void onReady() {}

    /** The player waits for more of the video. */
    public void onBuffering() {}

    /** The video can't be played. */
    public void onError(Exception exception) {}

    /** The video played to its end. */
    public void onCompletion() {}
}
