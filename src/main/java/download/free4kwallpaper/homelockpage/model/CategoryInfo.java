/*
 * Holds one topic as plain fields that Gson fills by name, with cover_photo mapped by the
 * annotation below. It is Serializable, as are the CoverPhoto and Urls it contains.
 */
package download.free4kwallpaper.homelockpage.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An Unsplash topic, read with Gson from the /topics list, or the live entry Home builds itself.
 */
public class CategoryInfo implements Serializable {
    /**
     * Has no setter, so an entry built by hand keeps a null id.
     */
    private String id;
    private String title;
    private String description;
    @SerializedName("cover_photo")
    private CoverPhoto coverPhoto;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CoverPhoto getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(CoverPhoto coverPhoto) {
        this.coverPhoto = coverPhoto;
    }
}
