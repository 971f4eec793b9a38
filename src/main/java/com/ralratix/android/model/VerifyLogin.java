/*
 * Carries an int code and, under res, the uid, pwd and phone strings. code is 0 and res null when
 * unset, so getRes().getUid() throws without res.
 */
package com.ralratix.android.model;

public class VerifyLogin {
    private int code;
    private ResBean res;

    public int getCode() {
        return code;
    }

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {
        private String uid;
        private String pwd;
        private String phone;

        public String getUid() {
            return uid;
        }

        public String getPwd() {
            return pwd;
        }

        public String getPhone() {
            return phone;
        }
    }
}
