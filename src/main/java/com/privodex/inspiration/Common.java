/*
 * Process-wide static settings for the inspiration screen: texts, the tablet flag, account names
 * and drawable ids. Each is assigned in Manager's constructor before the list layout is built.
 */
package com.privodex.inspiration;

public class Common {

    public static String cacheFolderName;

    public static boolean isTablet;

    public static String instagramUserName;
    public static String instagramTagName;
    public static String inspirationTitle;

    public static String errorTitle;
    public static String errorMessage;
    public static String dialogOK;

    public static int topShadowDrawable;
    public static int bottomShadowDrawable;
    public static int closeArrowDrawable;

}
