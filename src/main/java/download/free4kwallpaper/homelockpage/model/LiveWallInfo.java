package download.free4kwallpaper.homelockpage.model;

import java.io.Serializable;

/**
 * One child of the "livewallpapers" database node: a video and its thumbnail. Lists sort by
 * position.
 */
public class LiveWallInfo implements Serializable, Comparable<LiveWallInfo> {
    private String original;
    private String thumbnail;
    private int position;

    public String getOriginal() {
        return original;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public int compareTo(LiveWallInfo other) {
        return Integer.compare(position, other.position);
    }
}
