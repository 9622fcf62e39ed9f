/*
 * Holds one static Random that every caller of this field shares.
 */
package com.galvalia.screenshare.premium.downloader;

import java.util.Random;

public class RandomHolder {
    public static final Random random = new Random();
}
