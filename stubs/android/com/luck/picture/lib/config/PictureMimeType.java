/*
 * Stand-in for the PictureSelector library (2.x API), which no registry serves: the kinds of
 * media to pick.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private static final int IMAGE = 1;

    public static int ofImage() {
        return IMAGE;
    }

    /** The MIME type Android's picker is asked for. */
    public static String toMime(int mimeType) {
        return mimeType == IMAGE ? "image/*" : "*/*";
    }
}
