/*
 * Nests res, then order, then the order number string. Each level is null while unset, so a
 * chained call like getRes().getOrder() throws when res is absent.
 */
package com.ralratix.android.model;

public class CreateOrder {
    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {
        private OrderBean order;

        public OrderBean getOrder() {
            return order;
        }

        public static class OrderBean {
            private String orderno;

            public String getOrderno() {
                return orderno;
            }
        }
    }
}
