package com.tortetec.bean;

/**
 * A device file to copy to the TF card; state is one of CopyDailog's STATE_ values.
 */
public class CopyFileInfo {
    public String name;
    public String url;
    public int state;

    public CopyFileInfo(String name, String url, int state) {
        this.name = name;
        this.url = url;
        this.state = state;
    }
}
