/*
 * Checks the MD5 helpers the update relies on: a file's digest as lowercase hex, and null for a
 * missing file or an empty byte array.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

/** The app update is installed only when the downloaded file's MD5 matches the server's (ApkDownloader). */
public class Md5UtilsTest {
    @Test
    public void md5OfFileIsLowercaseZeroPaddedHexAndNullForNoFile() throws Exception {
        File f = File.createTempFile("apk", ".bin");
        Files.write(f.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals("5d41402abc4b2a76b9719d911017c592", Md5Utils.md5Of(f));
        assertNull(Md5Utils.md5Of(new File(f.getPath() + ".missing")));
        assertNull(Md5Utils.toHex(new byte[0]));
        // 0x0a keeps its leading zero, and 0xff prints as ff rather than a sign-extended value.
        assertEquals("0aff", Md5Utils.toHex(new byte[] {0x0a, (byte) 0xff}));
    }
}
