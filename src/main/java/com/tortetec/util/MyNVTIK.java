package com.tortetec.util;

import com.tortetec.NVTKitModel;

/**
 * Album commands of the dashcam.
 */
public class MyNVTIK {

    /**
     * The device's file list (cmd 3015), or null when the device does not answer.
     */
    public static ParseResult getFileList() {
        String xml = NVTKitModel.customFunctionForCommand(NVTKitModel.commandUrl("3015"));
        return xml == null ? null : new ParseResult(xml);
    }

    /**
     * Deletes a file on the device (cmd 4003); fpath comes URL-encoded. Returns the reply.
     */
    public static String delFileFromUrl(String encodedFpath) {
        return NVTKitModel.customFunctionForCommand(NVTKitModel.commandUrl("4003") + "&str=" + encodedFpath);
    }
}
