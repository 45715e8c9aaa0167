/*
 * Appends timestamped lines to "gqjLog.log" in the app's files directory, either on the calling
 * thread or on a new thread per message.
 */
package app.util2;

import app.common.ui.AppConfig;

import java.io.File;
import java.io.FileWriter;

public final class FileLogKt {
    public static final void writeLogAsync(String content, final long currentTime) {
        boolean isEmpty;
        if (content != null && content.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        // Null or empty content is dropped without starting a thread.
        if (!isEmpty) {
            (new Thread((Runnable) (new Runnable() {
                public final void run() {
                    FileLogKt.writeLog(currentTime, content);
                }
            }))).start();
        }

    }

    public static final void writeLog(long currentTime, String content) {
        try {

            FileWriter logWriter = null;
            File file = new File(AppConfig.getAppContext()
                    .getFilesDir(), "gqjLog.log");
            logWriter = new FileWriter(file, true);
            try {
                // Each line is the formatted time, four spaces, the content and " \n"; append mode
                // keeps earlier lines, and any IO error is silently dropped.
                logWriter.write(TimeUtils.formatDateTimeMillis(currentTime) + "    " + content + " \n");
            } finally {
                logWriter.close();
            }
        } catch (Exception e) {

        }

    }
}
