/*
 * Stand-in for the image picker library com.vansuita.pickimage, which no registry here serves:
 * only the members this app calls. See PickImageDialog.
 */
package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;

/**
 * The picked image, decoded, and the path of its file.
 */
public class PickResult {

    private final Bitmap bitmap;
    private final String path;

    public PickResult(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }
}
