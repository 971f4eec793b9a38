/*
 * Reaches one orderString through res and paydata and keeps it as an opaque string. A missing
 * level makes the chained getters return null or throw.
 */
package com.ralratix.android.model;

public class OrderImmediatelyAlipay {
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
            private String orderString;

            public String getOrderString() {
                return orderString;
            }
        }
    }
}
