/*
 * Uploads a list of local files one at a time to Qiniu with a single token, using a queue. The
 * head is uploaded, removed after success, and then the next file starts; an empty list reports
 * success. A failure stops the queue with the head still in place.
 */
package com.ixnelin.moment.net;

import com.ixnelin.moment.entity.qiniu.QiniuTokenData;
import com.ixnelin.moment.impl.QiUploadListener;

import java.util.LinkedList;
import java.util.List;

public class QiNiuLoadFactory {

    private LinkedList<String> data= new LinkedList<>();
    private LoadStateListener listener;
    private QiniuTokenData.TokenData token;

    public QiNiuLoadFactory(QiniuTokenData.TokenData token, LoadStateListener listener, List<String> data) {
        this.listener = listener;
        this.token = token;
        this.data.addAll(data);
        next();
    }

    private void next(){
        if (data!=null){
            if (data.size()>0){
                upLoad(data.getFirst());
            }else {
                if (listener!=null){
                    listener.success();
                    data.clear();
                }
            }
        }
    }

    private void upLoad(String filePath){
        try{
            QiNiuUpLoadManager.upLoad(filePath, token.getToken(), token.getCountry_type(), new QiUploadListener() {
                @Override
                public void progress(double progress) {

                }

                @Override
                public void complete(String objectKey, int pos) {
                    // The token URL and the key are joined with no separator. pos is always 0 here
                    // because the single-region upLoad always passes 0.
                    listener.oneFinish(token.getUrl()+objectKey, pos);
                    data.removeFirst();
                    next();
                }

                @Override
                public void fail(String message) {
                    listener.fail();
                }
            });
        }catch (NullPointerException e){
            listener.fail();
        }
    }
}
