/*
 * Wraps a reply whose data is a list of HotKeyEntity items, each holding a single hot_key string.
 * The list and its items pass through setters unchanged.
 */
package com.ixnelin.moment.entity;

import java.util.List;

public class HotKeyData extends BaseResData {

    private List<HotKeyEntity> data;

    public List<HotKeyEntity> getData() {
        return data;
    }

    public void setData(List<HotKeyEntity> data) {
        this.data = data;
    }

    public static class HotKeyEntity {
        private String hot_key;

        public String getHot_key() {
            return hot_key;
        }

        public void setHot_key(String hot_key) {
            this.hot_key = hot_key;
        }
    }
}
