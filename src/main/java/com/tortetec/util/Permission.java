/*
 * Groups Android permission names; STORAGE holds the external storage read and write permissions.
 */
package com.tortetec.util;

import android.Manifest;

public class Permission {
    public static class Group {
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
