/*
 * Wraps the Urls of a topic's cover image and is Serializable, like the CategoryInfo that holds
 * it.
 */
package download.free4kwallpaper.homelockpage.model;

import java.io.Serializable;

/**
 * The "cover_photo" of an Unsplash topic.
 */
public class CoverPhoto implements Serializable {
    private Urls urls;

    public Urls getUrls() {
        return urls;
    }

    public void setUrls(Urls urls) {
        this.urls = urls;
    }
}
