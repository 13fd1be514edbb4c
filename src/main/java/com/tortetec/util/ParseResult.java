/*
 * Turns the file-list XML reply into FileItems with regular expressions rather than an XML parser.
 * The constructor finds each File element in document order and reads six child tags from its body
 * with tag().
 */
package com.tortetec.util;

import com.tortetec.bean.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's file list reply (cmd 3015), one FileItem per File element.
 */
public class ParseResult {
    private final List<FileItem> fileItemList = new ArrayList<>();

    public ParseResult(String xml) {
        // The reluctant .*? stops at the nearest closing tag, so two adjacent File elements stay
        // separate, and DOTALL lets a body span lines.
        Matcher file = Pattern.compile("<File>(.*?)</File>", Pattern.DOTALL).matcher(xml);
        while (file.find()) {
            String body = file.group(1);
            FileItem item = new FileItem();
            item.NAME = tag(body, "NAME");
            item.FPATH = tag(body, "FPATH");
            item.SIZE = tag(body, "SIZE");
            item.TIMECODE = tag(body, "TIMECODE");
            // The pattern needs the exact tag <TIME>, so it does not match <TIMECODE> read on the
            // line above.
            item.TIME = tag(body, "TIME");
            item.ATTR = tag(body, "ATTR");
            fileItemList.add(item);
        }
    }

    /**
     * The text of the first element named name in xml, or null.
     */
    public static String tag(String xml, String name) {
        // name goes into the pattern unquoted, so it must hold no regex characters.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        // A tag that is missing gives null, so any FileItem field may be null.
        return m.find() ? m.group(1).trim() : null;
    }

    public List<FileItem> getFileItemList() {
        return fileItemList;
    }
}
