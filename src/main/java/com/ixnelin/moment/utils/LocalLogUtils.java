/*
 * Appends timestamped lines to two log files in an app cache directory. Each write runs on its own
 * new thread, so the caller never waits on disk I/O. Both methods share the same directory and
 * line format: the formatted time, seven spaces, the message, then a newline.
 */
package com.ixnelin.moment.utils;

import app.util2.Utils;

import android.text.TextUtils;

import app.common.ui.AppConfig;

import java.io.File;
import java.io.FileWriter;

public class LocalLogUtils {

    public static void writeLog(String msg, long clickTimeStamps) {

        // Null or empty messages are dropped before any thread starts.
        if (!TextUtils.isEmpty(msg)) {
            new Thread(() -> {
                try {
                    File file = Utils.Companion.getFileDir(AppConfig.appContext, ".cache/log");
                    if (!file.exists()) {
                        // The result of mkdirs is not checked. If the directory cannot be created,
                        // the FileWriter below throws and the catch prints the trace.
                        file.mkdirs();
                    }
                    // Append mode keeps earlier entries. Try-with-resources closes the writer even
                    // when a write throws.
                    try (FileWriter fw = new FileWriter(new File(file, "gqjLog.log"), true)) {
                        fw.write(TimeTools.Companion.parseLogTime(clickTimeStamps) + "       ");
                        fw.write(msg);
                        fw.write("\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Works exactly like writeLog, except that lines go to gqjPing.log.
     */
    public static void writePing(String msg, long clickTimeStamps) {
        if (!TextUtils.isEmpty(msg)) {
            new Thread(() -> {
                try {
                    File file = Utils.Companion.getFileDir(AppConfig.appContext, ".cache/log");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    try (FileWriter fw = new FileWriter(new File(file, "gqjPing.log"), true)) {
                        fw.write(TimeTools.Companion.parseLogTime(clickTimeStamps) + "       ");
                        fw.write(msg);
                        fw.write("\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

}
