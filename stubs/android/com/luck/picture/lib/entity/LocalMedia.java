/*
 * Stand-in for the PictureSelector library (2.x API), which no registry serves: one picked file.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private int position;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
