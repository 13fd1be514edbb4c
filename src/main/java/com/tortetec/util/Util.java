package com.tortetec.util;

import android.os.Environment;
import android.os.StatFs;

import java.util.regex.Pattern;

public class Util {
    /**
     * The edit panel offers copying to the dashcam's TF card.
     */
    public static boolean showCopyFunction = true;

    /**
     * The phone's folders for downloaded photos and videos; MyApp sets them at start.
     */
    public static String local_photo_path;
    public static String local_movie_path;

    /**
     * Whether word stands in text as a whole word, e.g. "JPG" in "2024_0101_120000_001.JPG" but
     * not in "JPGX".
     */
    public static boolean isContainExactWord(String text, String word) {
        return text != null && Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
    }

    /**
     * Free bytes of the phone's data directory.
     */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * The dashcam's address, host[:port]: the setting device.ip, else the dashcam's own.
     */
    public static String getDeviceIP() {
        return System.getProperty("device.ip", "192.168.1.254");
    }
}
