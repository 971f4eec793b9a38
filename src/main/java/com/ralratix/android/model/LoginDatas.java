/*
 * Wraps a single phone string under res. Both are null until something fills them.
 */
package com.ralratix.android.model;

public class LoginDatas {
    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {
        private String phone;

        public String getPhone() {
            return phone;
        }
    }
}
