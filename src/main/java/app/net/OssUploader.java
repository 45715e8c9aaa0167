/*
 * Uploads one local image to an OSS bucket with temporary STS credentials and reports the outcome
 * through a TextCallback. upload picks the object key, either a per-user content hash for emoji or
 * a random UUID name, places it under a folder chosen by image type, and passes the file through
 * compressToJpeg so WebP images are sent as JPEG. The upload is asynchronous, so results arrive
 * through the completion callback.
 */
package app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ixnelin.moment.core.App;

import i.f.a.decor.TextCallback;
import app.util2.DebugLogger;
import app.util2.FileLogKt;
import app.util2.Md5Utils;
import app.util2.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class OssUploader {
    public ClientConfiguration clientConfiguration;
    public OSSCredentialProvider credentialProvider = null;
    public String endpoint = "oss-cn-shenzhen.aliyuncs.com";

    public OssUploader(String accessKeyId, String accessKeySecret, String securityToken) {
        // Each instance is bound to one set of temporary credentials.
        this.credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        // The field has no initializer, so this branch runs on construction and sets 30-second
        // timeouts, up to 15 concurrent requests and no automatic retries.
        if (this.clientConfiguration == null) {
            this.clientConfiguration = new ClientConfiguration();
            this.clientConfiguration.setConnectionTimeout(30000);
            this.clientConfiguration.setSocketTimeout(30000);
            this.clientConfiguration.setMaxConcurrentRequest(15);
            this.clientConfiguration.setMaxErrorRetry(0);
        }
    }


    public static String generateObjectName(String filePath) {
        try {
            String str;
            String exp;
            // The gif test has no dot, so any path ending in gif gets .gif.
            if (filePath.endsWith("gif")) {
                str = ".gif";
            } else {
                int suffixdot = filePath.lastIndexOf(".");
                // With no dot, lastIndexOf returns -1 and substring throws, so the catch returns a
                // name with no extension; e.g. /a/b.png gives and_<uuid>.png.
                exp = filePath.substring(suffixdot);
                str = exp;
            }
            exp = "and_" + UUID.randomUUID() + str;
            return exp;
        } catch (Exception e) {
            return "and_" + UUID.randomUUID().toString();
        }
    }

    /**
     * Unlike generateObjectName, this maps .jpeg in any case to .jpg and falls back to .jpg on any
     * error; e.g. a path with no dot gives .jpg.
     */
    public static String getFileExtension(String filePath) {
        String fileExtension;
        try {
            if (filePath.endsWith("gif")) {
                fileExtension = ".gif";
            } else {
                fileExtension = filePath.substring(filePath.lastIndexOf("."));
            }
            if (fileExtension.equalsIgnoreCase(".jpeg")) {
                return ".jpg";
            }
            return fileExtension;
        } catch (Exception e) {
            return ".jpg";
        }
    }

    public void upload(Context context, String endpoint, String surlString, String filePath, String imgType, final TextCallback callback) {
        if (!TextUtils.isEmpty(endpoint)) {
            this.endpoint = endpoint;
        }
        String objectKey;
        String urlPath;
        OSS oss = new OSSClient(context, this.endpoint, this.credentialProvider, this.clientConfiguration);
        if ("emoji".equals(imgType)) {
            String userid = App.uid;
            // Emoji keys are uid:md5 plus extension, so the same file from the same user maps to
            // the same object.
            objectKey = userid + ":" + Md5Utils.md5Of(new File(filePath)) + getFileExtension(filePath);
        } else {
            objectKey = generateObjectName(filePath);
        }
        // Conversation uploads go under expired/ and every other type under and/, giving keys like
        // and/<type>/and_<uuid>.png.
        if ("conversation".equals(imgType)) {
            urlPath = "expired/";
        } else {
            urlPath = "and/";
        }
        // The second string is the bucket name; the uploaded file is whatever path compressToJpeg
        // returns.
        PutObjectRequest put = new PutObjectRequest(surlString, urlPath + imgType + "/" + objectKey, compressToJpeg(context, filePath));
        // Asks the SDK to verify the upload with a CRC64 checksum.
        put.setCRC64(OSSRequest.CRC64Config.YES);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Failure is reported through onReady with no details before logging; the logging
                // is wrapped so it cannot throw out of the SDK callback.
                callback.onReady();
                try {
                    if (clientExcepion != null) {
                        FileLogKt.writeLogAsync("AliLoadManager:文件上传失败" + clientExcepion.getMessage(), System.currentTimeMillis());
                        DebugLogger.log("Mozator", "上传失败 : " + clientExcepion.getMessage());
                    }
                    if (serviceException != null) {
                        FileLogKt.writeLogAsync("AliLoadManager:错误服务信息：RequestId " + serviceException.getRequestId() + "  ErrorCode: " + serviceException.getErrorCode() + "  HostId: " + serviceException.getHostId() + " msg: " + serviceException.getRawMessage(), System.currentTimeMillis());
                        DebugLogger.log("Mozator", "上传失败 : " + serviceException.getErrorCode());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Success reports the object key through onFailure; UploadQueue builds the file
                // URL from it.
                callback.onFailure(request.getObjectKey());
            }
        });
    }

    public String compressToJpeg(Context context, String filePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A full decode is needed, both to read outMimeType and to re-encode the pixels.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        String format = options.outMimeType;
        File webpDir = Utils.Companion.getImageCacheFile(context);
        if (!webpDir.exists()) {
            webpDir.mkdirs();
        }
        File jpegFile = new File(webpDir, System.currentTimeMillis() + ".jpg");
        // Only WebP input is rewritten as quality-100 JPEG and its new path returned; other
        // formats and a failed write return the original path.
        if ("image/webp".equals(format)) {
            try {
                FileOutputStream fos = new FileOutputStream(jpegFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                filePath = jpegFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
        return filePath;
    }

}
