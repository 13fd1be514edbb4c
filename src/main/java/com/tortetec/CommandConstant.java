package com.tortetec;

/**
 * Command codes are strings, so compare them with equals, not numerically.
 */
public class CommandConstant {

    // 设置WiFi设备STA模式
    public static final String WIFI_STA_MODE = "3033";

    public static final String SET_WIFI_STA_PWD = "9902";//连接热点密码

    public static final String SET_WIFI_STA_SSID = "9903";//连接热点名称

    public static final String GET_WIFI_NAME_AND_PWD = "9904";//获取热点密码

    // Copies a file of the dashcam (str = its URL path) to its TF card
    public static final String COPY_FILE_TO_TF = "9948";
}
