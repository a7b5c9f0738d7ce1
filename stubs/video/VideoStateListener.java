// Stand-in for the video player library's progress listener (video.VideoStateListener): how far a
// player has loaded and played its video, as fractions from 0 to 1. Nothing happens by default.
package video;

/** The progress of a player. */
public abstract class VideoStateListener {
    /** [progress] of the video is loaded. */
    public void onBufferProgress(float progress) {}

    /** [progress] of the video is played. */
    public void onPlayProgress(float progress) {}
}
