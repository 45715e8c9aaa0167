/*
 * Returns the text after a path's last dot, or null for empty input.
 */
package com.ixnelin.moment.utils;

import android.text.TextUtils;

public class StringUtils {

    public static String getEndSuffix(String path){

        try {
            if(TextUtils.isEmpty(path)){
                return null;
            }
            // When there is no dot, lastIndexOf gives -1, so the whole path is returned.
            return path.substring(path.lastIndexOf(".")+1);
        }catch (Exception e){
            return null;
        }

    }

}
