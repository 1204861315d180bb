package download.free4kwallpaper.homelockpage.model;

import java.io.Serializable;

/**
 * The "urls" object of an Unsplash photo: the same image at several sizes.
 */
public class Urls implements Serializable {
    private String raw;
    private String full;
    private String regular;
    private String small;
    private String thumb;

    public String getRaw() {
        return raw;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public String getRegular() {
        return regular;
    }

    public String getSmall() {
        return small;
    }

    public String getThumb() {
        return thumb;
    }
}
