// Stand-in for the video player library's cache settings (video.CacheConfig): the folder and the
// most bytes the player may keep of the videos it plays. The stand-in player reads no media, so it
// only keeps them.
package video;

import java.io.File;

/** Where and how much of played videos a player keeps. */
public class CacheConfig {
    private final File directory;
    private final long maxBytes;

    public CacheConfig(File directory, long maxBytes) {
        this.directory = directory;
        this.maxBytes = maxBytes;
    }

    public File getDirectory() {
        return directory;
    }

    public long getMaxBytes() {
        return maxBytes;
    }
}
