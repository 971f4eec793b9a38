/*
 * Reaches the payment fields through res and paydata. Gson matches each field to the JSON key of
 * the same name, and every value, timestamp included, stays a string.
 */
package com.ralratix.android.model;

import com.google.gson.annotations.SerializedName;

public class OrderImmediatelyWxPay {
    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {
        private PaydataBean paydata;

        public PaydataBean getPaydata() {
            return paydata;
        }

        public static class PaydataBean {
            private String appid;
            private String partnerid;
            private String prepayid;
            /**
             * package is a Java keyword and cannot name a field, so SerializedName maps the JSON
             * key "package" onto packageX. Changing the annotation value breaks that mapping and
             * leaves packageX null.
             */
            @SerializedName("package")
            private String packageX;
            private String noncestr;
            private String timestamp;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public String getPackageX() {
                return packageX;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
