package com.fast.vid.downloader;

/**
 * One selectable resolution. Note that the constructor takes the url first, then the label.
 */
public class ResolutionItem {
    String resolution;//resolution label of the media
    String url;//url of media source to be downloaded

    public ResolutionItem(String url, String resolution)
    {
        this.url=url;
        this.resolution=resolution;
    }
}
