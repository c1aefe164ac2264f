/*
 * Stand-in for the picture selector library's constants.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int MULTIPLE = 1;
    public static final int SINGLE = 2;
    public static final int CHOOSE_REQUEST = 188;
}
