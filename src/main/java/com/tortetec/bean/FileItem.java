package com.tortetec.bean;

/**
 * One File entry of the device's file list (cmd 3015), with the device's own tag names.
 */
public class FileItem {
    public String NAME;
    public String FPATH;
    public String SIZE;
    public String TIMECODE;
    public String TIME;
    public String ATTR;
}
