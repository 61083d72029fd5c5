package com.ixrano.mStoHRM.objects;

import android.graphics.Bitmap;

/**
 * One dashboard tile: its icon and its title (the label the drawer matches).
 */
public class Dashboard {

    public Bitmap image;
    public String title;

    public Dashboard(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
