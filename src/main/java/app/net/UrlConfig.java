/*
 * Mutable base URLs for the API and sockets; BackupConfigLoader replaces them at runtime from
 * fetched config.
 */
package app.net;

public class UrlConfig {
    //api地址
    public static String apiUrl = "https://api.backend.example/";

    public static String wsUrl = "wss://ws.backend.example";

    public static String wsImUrl = "wss://ws.backend-im.example";

    public static String wsBackupUrl = "wss://ws.backend-alt.example/";
}
