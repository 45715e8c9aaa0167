/*
 * Uploads one local file to an OSS bucket with temporary STS credentials. The constructor builds
 * the credential provider and a client configuration that every later upload reuses. Each load
 * call creates a fresh client, picks a random remote key from the file's extension, converts WebP
 * images to a JPEG copy first, and starts an asynchronous put whose outcome goes to the caller's
 * listener. Only the last started task is kept, so cancelTask stops that one.
 */
package com.ixnelin.moment.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ixnelin.moment.impl.UpLoadListener;
import com.ixnelin.moment.utils.LocalLogUtils;
import com.ixnelin.moment.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AiliLoadManager {
    /**
     * Default endpoint. load overwrites it whenever it gets a non-empty endpoint, and the new
     * value stays for later calls that pass an empty one.
     */
    private String endpoint = "oss-cn-shenzhen.aliyuncs.com";
    private OSSCredentialProvider credentialProvider = null;
    private ClientConfiguration conf;

    /**
     * Holds only the most recently started upload, so once another load begins, an earlier upload
     * can no longer be cancelled through cancelTask.
     */
    private OSSAsyncTask task;

    public AiliLoadManager(String accessKeyId, String accessKeySecret, String securityToken) {
        credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        if (conf == null) {
            conf = new ClientConfiguration();
            conf.setConnectionTimeout(30 * 1000); // 连接超时
            conf.setSocketTimeout(30 * 1000); // socket超时
            conf.setMaxConcurrentRequest(15); // 最大并发请求数
            // With zero retries, a single network error goes straight to onFailure.
            conf.setMaxErrorRetry(0); // 失败后最大重试次数
        }

    }


    /**
     * objectKey is the local file path, not the remote key. The key comes from generateName and
     * the uploaded bytes from the path that paserSteam returns.
     */
    public void load(final Context context, String endPoint, String bucketName, String objectKey, final UpLoadListener listener) {
        if (!TextUtils.isEmpty(endPoint)) {
            endpoint = endPoint;
        }
        OSS oss = new OSSClient(context, endpoint, credentialProvider, conf);

        PutObjectRequest put = new PutObjectRequest(bucketName, generateName(objectKey), paserSteam(objectKey));
        // Has the SDK check a CRC64 checksum of the transferred data, so a mismatch ends in
        // onFailure.
        put.setCRC64(OSSRequest.CRC64Config.YES);


        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Reports the generated remote key, not the local path.
                listener.upFinish(request.getObjectKey());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The listener hears of the failure before any logging, so a logging error cannot
                // suppress the callback.
                listener.fail();
                try {
                    // Either exception may be null. If clientException is null this line throws,
                    // and the catch below logs the service error code instead; a second failure
                    // there is ignored.
                    LocalLogUtils.writeLog("AliLoadManager:文件上传失败"+clientException.getMessage(), System.currentTimeMillis());
                    LogUtils.d("Mozator", "上传失败 : " + clientException.getMessage());
                } catch (Exception e) {
                    try {
                        LocalLogUtils.writeLog("AliLoadManager:文件上传失败"+serviceException.getErrorCode(), System.currentTimeMillis());
                        LogUtils.d("Mozator", "上传失败 : " + serviceException.getErrorCode());
                    }catch (Exception e2){

                    }
                }


            }

        });

    }

    /**
     * Builds a random remote name that keeps the file's extension, e.g. /sdcard/a/photo.png gives
     * and_<uuid>.png. A name ending in gif gets .gif. A name with no dot makes substring(-1)
     * throw, so it gets no extension, and a null name falls back the same way.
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

            result = "and_" + UUID.randomUUID() + subString;

        } catch (Exception e) {

            result = "and_" + UUID.randomUUID().toString();
        }

        return result;
    }

    /**
     * Cancels only while the stored task is still running; any exception from the SDK is printed
     * and swallowed.
     */
    public void cancelTask() {
        try {
            if (task != null && !task.isCompleted()) {
                task.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the path to upload. The file is fully decoded so that outMimeType is set. Only WebP
     * images are re-encoded as JPEG at quality 100 into a cache file named by the current time in
     * milliseconds. Every other file, including one that fails to decode, keeps its original path.
     */
    public String paserSteam(String path) {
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
            // If the JPEG copy cannot be written, the original WebP file is uploaded instead.
            result = path;

        } finally {

            // 只有 webp 转换时才回收位图
            if (bitmap != null && "image/webp".equals(mimeType)) {

                bitmap.recycle();
            }
        }
        return result;
    }

}
