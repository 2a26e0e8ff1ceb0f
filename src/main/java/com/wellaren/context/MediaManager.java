package com.wellaren.context;

/**
 * The media that the media player is opened for.
 */
public final class MediaManager {

    public String url;
    public String title;
    public boolean video;

    public void setMedia(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
