/*
 * Uploads a list of local files one at a time through a single AiliLoadManager. The list acts as a
 * queue: the constructor fills it and starts the first upload, each successful upload removes the
 * head and calls next again, and an empty queue reports overall success. A failure reports fail
 * and leaves the head in place, so nothing more is uploaded unless next is called again.
 */
package com.ixnelin.moment.net;

import android.content.Context;

import com.ixnelin.moment.entity.OssToken;
import com.ixnelin.moment.impl.UpLoadListener;

import java.util.LinkedList;
import java.util.List;

//阿里云批量上传：按顺序逐个上传列表中的文件
public class AliLoadFactory {

    private LinkedList<String> data = new LinkedList<>();
    private final AiliLoadManager manager;
    private Context context;
    private LoadStateListener mLoadStateListener;
    private String endPoint, bucketName, hostUrl;



    public AliLoadFactory(Context context, String endPoint, String bucketName, OssToken ossToken, LoadStateListener loadStateListener, List<String> localMedia) {
        data.clear();
        this.context = context;
        if (localMedia != null) {
            data.addAll(localMedia);
        }
        this.mLoadStateListener = loadStateListener;
        this.endPoint = endPoint;
        this.bucketName = bucketName;
        // Base URL that oneFinish joins to each remote key with a slash.
        this.hostUrl = ossToken.getUrl();
        manager = new AiliLoadManager(ossToken.getAccessKeyId(), ossToken.getAccessKeySecret(), ossToken.getSecurityToken());
        next();
    }




    /**
     * Uploads the head without removing it. With an empty list, including one passed empty to the
     * constructor, success fires at once, while the constructor is still running.
     */
    public void next() {
        if (data != null) {
            if (data.size() > 0) {
                upload(data.getFirst());
            } else {
                if (mLoadStateListener != null) {
                    mLoadStateListener.success();
                    data.clear();
                }
            }
        }
    }

    private void upload(String filePath) {
        try{
            manager.load(context, endPoint, bucketName, filePath, new UpLoadListener() {
                @Override
                public void progress(long progress) {
                }

                @Override
                public void upFinish(String objectKey) {
                    try {
                        // Computed before removal, so it counts the files still to upload after
                        // this one: with three queued, the first finish reports 2 and the last
                        // reports 0.
                        int remaining = data.size() - 1;
                        data.removeFirst();
                        if (mLoadStateListener != null) {
                            mLoadStateListener.oneFinish(hostUrl + "/" + objectKey, remaining);
                        }
                    }catch (Exception e){
                        mLoadStateListener.fail();
                    }
                    // Runs even if the listener threw, so the queue keeps moving after a fail
                    // report.
                    next();
                }

                @Override
                public void fail() {
                    if (mLoadStateListener != null) {
                        mLoadStateListener.fail();
                    }
                }
            });
        }catch (NullPointerException e){
            if (mLoadStateListener != null) {
                mLoadStateListener.fail();
            }
        }

    }

    public void cancel(){
        manager.cancelTask();
    }
}
