/*
 * Application entry point that holds app-wide static state for the screens. onCreate points Util's
 * photo and movie folders at this app's external picture and movie folders before any screen can
 * use them.
 */
package com.tortetec;

import android.app.Application;
import android.os.Environment;

import com.tortetec.util.Util;

import java.util.ArrayList;

public class MyApp extends Application {
    private static MyApp app;
    public static boolean showC = false;
    public static boolean isDownloading = false;
    public static boolean isTurnFront = false;
    public static int page = 0;
    public static ArrayList<String> URLIST = new ArrayList<>();
    public static ArrayList<String> NAMELIST = new ArrayList<>();

    public static MyApp getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so getApp can hand out the Application object from static code.
        app = this;
        Util.local_photo_path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        Util.local_movie_path = getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
    }
}
