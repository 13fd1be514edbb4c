/*
 * Pairs a permission's name with the text that describes it.
 */
package com.tortetec.bean;

public class PermissionDesc {
    public String name;
    public String describe;

    public PermissionDesc(String name, String describe) {
        this.name = name;
        this.describe = describe;
    }
}
