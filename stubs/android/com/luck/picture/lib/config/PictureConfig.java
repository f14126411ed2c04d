/*
 * Stand-in for the PictureSelector library (2.x API), which no registry serves: selection modes.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
}
