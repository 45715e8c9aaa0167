/*
 * Orders user beans by their letter field. "@" sorts first, "#" sorts last, and every other letter
 * falls in natural string order.
 */
package com.ixnelin.moment.utils;

import com.ixnelin.moment.entity.user.BaseUserBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<BaseUserBean> {


    @Override
    public int compare(BaseUserBean lhs, BaseUserBean rhs) {
        try{// 按首字母排序，"@" 排在最前，"#" 排在最后
            // Equal letters, including two "@" or two "#", return 0 before the special cases are
            // checked.
            if(lhs.getLetter().equals(rhs.getLetter())){
                return 0;
            }else if( lhs.getLetter().equals("@")
                    ||rhs.getLetter().equals("#")){
                return -1;
            }else if(lhs.getLetter().equals("#")
                    ||rhs.getLetter().equals("@")){
                return 1;
            }else{
                return lhs.getLetter().compareTo(rhs.getLetter());
            }
        }catch (Exception e){
            // A null bean or null letter throws above and is treated as equal.
            return 0;
        }
    }
}
