/*
 * Holds one playlist's title, image and video count as given to the constructor; the id is not a
 * constructor argument, so it stays 0 until setId supplies the row id.
 */
package com.torreto.vedfloatapp;

/**
 * One row of the allPlaylists table: a named playlist of saved videos.
 */
public class AllPlaylists {

    private int id;
    private String title;
    private String image;
    private int count;

    public AllPlaylists(String title, String image, int count) {
        this.title = title;
        this.image = image;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public int getCount() {
        return count;
    }
}
