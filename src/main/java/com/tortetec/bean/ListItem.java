/*
 * Holds one album row as plain strings: the device file's name, path, time, size, time code and
 * attribute, plus its URL on the device and an isChoose flag. Nothing here parses or checks any
 * value.
 */
package com.tortetec.bean;

/**
 * A row of the device album: a device file with its URL on the device.
 */
public class ListItem {
    private String url;
    private String name;
    private String fpath;
    /**
     * Time, size and time code are kept as the text they were set to, so any sorting or arithmetic
     * on them must convert them first.
     */
    private String time;
    private String size;
    private String timeCode;
    private String attr;
    /**
     * False for a new row until setIsChoose(true) is called.
     */
    private boolean isChoose;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTimeCode() {
        return timeCode;
    }

    public void setTimeCode(String timeCode) {
        this.timeCode = timeCode;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public boolean getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}
