package com.tortetec.bean;

import com.tortetec.util.Util;

/**
 * A device file to download to the phone.
 */
public class MediaFile {
    private String name;
    private String url;
    private String size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Where the phone keeps it: photos (a name with the word JPG) in the photo folder, the rest in
     * the movie folder.
     */
    public String getFilePath() {
        return (Util.isContainExactWord(name, "JPG") ? Util.local_photo_path : Util.local_movie_path) + "/" + name;
    }
}
