package com.taltadex.eyenakClient.utils;

import com.github.nkzawa.socketio.client.Socket;

/**
 * What the running app holds for this session; the lasting copies are in AppPreferences.
 */
public class AppSession {
    public static String userToken = "";
    public static String deviceId = "";
    public static String deviceType = "android";
    public static String locale = "en";
    public static boolean localeEnglish = true;
    public static Socket mSocket;

    public static String getLocale() {
        return locale;
    }
}
