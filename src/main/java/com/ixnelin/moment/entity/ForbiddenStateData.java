/*
 * Wraps one boolean flag payload in the response's data field; a primitive boolean, the flag reads
 * false until setForbidden(true) is called.
 */
package com.ixnelin.moment.entity;

public class ForbiddenStateData extends BaseResData {

    private ForbiddenStateBean data;

    public ForbiddenStateBean getData() {
        return data;
    }

    public void setData(ForbiddenStateBean data) {
        this.data = data;
    }

    public static class ForbiddenStateBean {
        private boolean forbidden;

        public boolean isForbidden() {
            return forbidden;
        }

        public void setForbidden(boolean forbidden) {
            this.forbidden = forbidden;
        }
    }
}
