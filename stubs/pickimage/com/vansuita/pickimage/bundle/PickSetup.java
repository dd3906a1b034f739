/*
 * Stand-in for the image picker library com.vansuita.pickimage, which no registry here serves:
 * only the members this app calls. See PickImageDialog.
 */
package com.vansuita.pickimage.bundle;

import android.widget.LinearLayout;

/**
 * How the picker dialog looks: the icons of its Gallery and Camera buttons and their orientation.
 */
public class PickSetup {

    private int galleryIcon, cameraIcon;
    private int buttonOrientation = LinearLayout.VERTICAL;

    public PickSetup setGalleryIcon(int galleryIcon) {
        this.galleryIcon = galleryIcon;
        return this;
    }

    public PickSetup setCameraIcon(int cameraIcon) {
        this.cameraIcon = cameraIcon;
        return this;
    }

    public PickSetup setButtonOrientation(int buttonOrientation) {
        this.buttonOrientation = buttonOrientation;
        return this;
    }

    public int getGalleryIcon() {
        return galleryIcon;
    }

    public int getCameraIcon() {
        return cameraIcon;
    }

    public int getButtonOrientation() {
        return buttonOrientation;
    }
}
