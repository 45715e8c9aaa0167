/*
 * Computes the MD5 digest of a file by streaming it in 1024-byte chunks and renders the 16 digest
 * bytes as 32 lowercase hex characters.
 */
package app.util2;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Utils {
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input gives null rather than an empty string.
        if (data == null || data.length <= 0) {
            return null;
        }
        int len = data.length;
        for (int i = 0; i < len; i++) {
            // Masking turns a negative byte into 0 to 255, so -1 becomes "ff"; single-digit values
            // get a leading zero, so 10 becomes "0a".
            int b = data[i] & 0xFF;
            String hex = Integer.toHexString(b);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }
    public static String md5Of(final File file) {
        // Directories and missing paths give null; read errors or a missing algorithm are printed
        // and also give null.
        if (!file.isFile()) {
            return null;
        }
        final byte[] digest;
        final byte[] buffer = new byte[1024];
        final MessageDigest algorithm;
        int len;
        try {
            algorithm = MessageDigest.getInstance("MD5");
            try (final FileInputStream in = new FileInputStream(file)) {
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    algorithm.update(buffer, 0, len);
                }
            }
            digest = algorithm.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return toHex(digest);
    }
}
