package com.torreto.vedfloatapp;

/**
 * One saved video of the playlist table: its title, thumbnail, embed URL, the link it was copied
 * from and the id of the playlist that holds it.
 */
public class Playlist {

    private String title;
    private String image;
    private String src;
    private String url;
    private int playlist_id;

    public Playlist(String title, String image, String src, String url, int playlist_id) {
        this.title = title;
        this.image = image;
        this.src = src;
        this.url = url;
        this.playlist_id = playlist_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getSrc() {
        return src;
    }

    public String getUrl() {
        return url;
    }

    public int getPlaylist_id() {
        return playlist_id;
    }
}
