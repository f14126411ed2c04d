/*
 * Stand-in for the PictureSelector library (2.x API), which no registry serves: the options of
 * one pick, started as Android's ACTION_GET_CONTENT of one image for the caller's request code.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;

public class PictureSelectionModel {

    private final Activity activity;
    private final int mimeType;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    /** One image: the app picks one at a time. */
    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        return this;
    }

    /** Single mode: the app picks one image at a time. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        return this;
    }

    /** Whether a photo may be taken instead; Android's picker offers the camera where it can. */
    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(PictureMimeType.toMime(mimeType))
                .addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(pick, requestCode);
    }
}
