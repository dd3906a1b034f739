/*
 * Stand-in for the image picker library com.vansuita.pickimage, which no registry here serves:
 * only the members this app calls. See PickImageDialog.
 */
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult r);
}
