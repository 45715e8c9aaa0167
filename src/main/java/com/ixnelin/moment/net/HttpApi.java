/*
 * Holds server constants: the REST base URL, the WebSocket URL, a database name and a push tag
 * prefix.
 */
package com.ixnelin.moment.net;

public class HttpApi {
    /**
     * 是否为正式版
     */
    public static final boolean isRelease = true;

    /**
     * PORT and SOCKET are not final and can be reassigned at run time.
     */
    public static String PORT = "https://api.app-server.example/v2/";
    public static final String DB_NAME = "dev";
    public static String SOCKET = "wss://ws.app-server.example/app/YOUR_APP_KEY?protocol=7&client=ios&version=1.1.0&flash=false";
    public static final String PUSH_SUFFIX = "mpush_dev_tag_";
}
