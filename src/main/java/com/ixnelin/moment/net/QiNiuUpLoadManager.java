/*
 * Sends a local file to Qiniu storage through one of two static UploadManagers that differ only in
 * zone. The single-region upLoad picks one manager by region code. The dual-region variant sends
 * the same file under one shared key to both zones and reports a single result once both have
 * answered. Both variants convert WebP images to a JPEG copy first and name the object with a
 * random UUID plus the file's extension.
 */
package com.ixnelin.moment.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.ixnelin.moment.impl.QiUploadListener;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.UUID;

public class QiNiuUpLoadManager {

    /**
     * config uses zone2 and serves region 1. outConfig uses zoneAs0 and serves every other region
     * code, plus the overseas half of the dual upload.
     */
    private static Configuration config;
    private static Configuration outConfig;
    private static UploadManager uploadManager;
    private static UploadManager outUploadManager;

    static {
        // Files larger than 1 MiB are sent in 512 KiB chunks, and smaller files go in one request.
        // Timeouts are in seconds. With no recorder, an interrupted chunked upload has no saved
        // progress to resume from.
        config = new Configuration.Builder()
                .chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(true)
                .responseTimeout(60)
                .recorder(null)

                .zone(FixedZone.zone2)

                .build();
        // Same settings as config except for the zone.
        outConfig = new Configuration.Builder()
                .chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(true)
                .responseTimeout(60)
                .recorder(null)

                .zone(FixedZone.zoneAs0)

                .build();

        uploadManager = new UploadManager(config);
        outUploadManager = new UploadManager(outConfig);
    }


    /**
     * Region 1 selects uploadManager, and any other value uses outUploadManager. The reported key
     * is the key field of the server response, and pos is always 0. Any exception thrown
     * synchronously, from parseSteam or put, is turned into a fail call.
     */
    public static void upLoad(String filePath, String token, int region, QiUploadListener listener) throws NullPointerException {
        try {
            String data = parseSteam(filePath);
            if (region != 1) {
                // The percent from the SDK is passed straight through to listener.progress.
                outUploadManager.put(data, generateName(filePath), token,
                        (key1, info, res) -> {
                            //res包含hash、key等信息，具体字段取决于上传策略的设置
                            if (info.isOK()) {
                                try {
                                    // Throws when the response has no key field, and that case is
                                    // reported as fail with the exception message.
                                    listener.complete(res.get("key").toString(), 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.fail(e.getMessage());
                                }
                            } else {
                                listener.fail(info.error);
                            }
                        }, new UploadOptions(null, null, false,
                                (key12, percent) -> listener.progress(percent), null));
            } else {
                uploadManager.put(data, generateName(filePath), token,
                        (key1, info, res) -> {
                            //res包含hash、key等信息，具体字段取决于上传策略的设置
                            if (info.isOK()) {
                                try {
                                    listener.complete(res.get("key").toString(), 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    listener.fail(e.getMessage());
                                }
                            } else {
                                listener.fail(info.error);
                            }
                        }, new UploadOptions(null, null, false,
                                (key12, percent) -> listener.progress(percent), null));
            }
        } catch (Exception e) {
            listener.fail(e.getMessage());
        }

    }

    /**
     * 0.首先判断是否有多区域token
     * 1.获取文件名
     * 2.获取待上传文件路径
     * 3.进行二次分发
     * 4.当其中一个数据结果返回时，作出处理
     * 5.当二个数据结果返回时，作出处理
     */

    public static void upLoad(String filePath, String token, String regionToken, String outRegionToken, int region, QiUploadListener listener) throws NullPointerException {
        // If either zone token is missing, falls back to a single upload with the general token,
        // to the zone chosen by region.
        if (TextUtils.isEmpty(regionToken) || TextUtils.isEmpty(outRegionToken)) {
            upLoad(filePath, token, region, listener);
        } else {
            // Shared by both callbacks: whichever answers first only records its state, and the
            // second decides. Success is reported if either line succeeded, and fail only if both
            // failed. For example, if the overseas line fails first (result[0]=1) and the domestic
            // line then succeeds, complete is reported.
            int[] result = new int[]{-1, -1};
            //各线路状态：-1 未返回，0 成功，1 失败；[0] 海外线路，[1] 国内线路
            String key = generateName(filePath);

            String data = parseSteam(filePath);
            try {
                // Progress is not forwarded in this mode; both progress callbacks are empty.
                outUploadManager.put(data, key, outRegionToken,
                        (key1, info, res) -> {
                            //res包含hash、key等信息，具体字段取决于上传策略的设置
                            if (info.isOK()) {
                                try {
                                    result[0] = 0;
                                    if (result[1] != -1) {
                                        // Completes with the server-returned key once the other
                                        // line has answered, whatever its outcome.
                                        listener.complete(res.get("key").toString(), 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A success without a readable key counts as a failure of this
                                    // line. If the other line succeeded, the locally generated key
                                    // is reported instead.
                                    result[0] = 1;
                                    if (result[1] != -1) {
                                        if (result[1] == 0) {
                                            listener.complete(key, 0);
                                        } else {
                                            listener.fail(e.getMessage());
                                        }
                                    }
                                }
                            } else {
                                result[0] = 1;
                                if (result[1] != -1) {
                                    if (result[1] == 0) {
                                        listener.complete(key, 0);
                                    } else {
                                        listener.fail(info.error);
                                    }
                                }

                            }
                        }, new UploadOptions(null, null, false,
                                (key12, percent) -> {

                                }, null));
            } catch (Exception e) {
                // Recorded only: the domestic put has not started yet, so result[1] is still -1
                // here, and the domestic callback later decides the outcome.
                result[0] = 1;
                if (result[1] != -1) {
                    listener.fail(e.getMessage());
                }
            }


            try {
                uploadManager.put(data, key, regionToken,
                        (key1, info, res) -> {
                            //res包含hash、key等信息，具体字段取决于上传策略的设置
                            if (info.isOK()) {
                                try {
                                    result[1] = 0;
                                    if (result[0] != -1) {
                                        listener.complete(res.get("key").toString(), 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    result[1] = 1;
                                    if (result[0] != -1) {
                                        if (result[0] == 0) {
                                            listener.complete(key, 0);
                                        } else {
                                            listener.fail(e.getMessage());
                                        }
                                    }
                                }
                            } else {
                                result[1] = 1;
                                if (result[0] != -1) {
                                    if (result[0] == 0) {
                                        listener.complete(key, 0);
                                    } else {
                                        listener.fail(info.error);
                                    }
                                }
                            }
                        }, new UploadOptions(null, null, false,
                                (key12, percent) -> {
                                }, null));
            } catch (Exception e) {
                // Marks the domestic line failed. Failure is reported here only if the overseas
                // line has already answered.
                result[1] = 1;
                if (result[0] != -1 && result[1] != -1) {
                    listener.fail(e.getMessage());
                }
            }
        }
    }

    /**
     * WebP is re-encoded as a quality-100 JPEG in the cache folder under a millisecond-timestamp
     * name, and that path is returned. Any other file, an undecodable file, or a failed write
     * keeps the original path.
     */
    private static String parseSteam(String path) {


        String result;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(path, options);
        String mimeType = options.outMimeType;

        File dirs = new File(Environment.getExternalStorageDirectory() ,
                "ixnelin/.cache/" + "file");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }

        File newFile = new File(dirs, System.currentTimeMillis() + ".jpg");

        try {
            if ("image/webp".equals(mimeType)) {

                FileOutputStream outputStream = new FileOutputStream(newFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();

                result = newFile.getAbsolutePath();

            } else {
                result = path;
            }

        } catch (IOException e) {

            e.printStackTrace();
            result = path;

        } finally {

            // 只有 webp 转换时才回收位图
            if (bitmap != null && "image/webp".equals(mimeType)) {

                bitmap.recycle();
            }
        }
        return result;
    }

    /**
     * Random UUID plus the file's extension, with no prefix: photo.png gives <uuid>.png, and a
     * name ending in gif gets .gif. A name without a dot, or a null name, throws inside the try
     * and gets the bare UUID.
     */
    private static String generateName(String fileNama) {
        String result;

        try {

            String subString = "";

            if (fileNama.endsWith("gif")) {

                subString = ".gif";

            } else {

                subString = fileNama.substring(fileNama.lastIndexOf("."));
            }

            result = UUID.randomUUID() + subString;

        } catch (Exception e) {

            result = UUID.randomUUID().toString();
        }

        return result;
    }


    /**
     * Returns the lowercase hex MD5 of the file's contents, read in 1024-byte blocks. Returns null
     * if the path is not a regular file or reading fails.
     */
    private static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            try (FileInputStream in = new FileInputStream(file)) {
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHexString(digest.digest());
    }

    /**
     * Each byte is masked to 0..255 and written as two hex digits, with a leading zero where
     * needed: 0x0A gives 0a and -1 gives ff. Null or empty input yields null.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Decodes the whole image and re-encodes it as JPEG at quality 80 into a byte array. The path
     * must point to a decodable image.
     */
    public static byte[] comoress(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] content = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }
}
