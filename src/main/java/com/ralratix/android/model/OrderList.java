/*
 * Models one page of orders: res holds the page marker, a count, a user block and the list of
 * orders, each with its number, status, detail lines and a service status. Only OrdersBean.status
 * has a setter, so status can be changed on an object already built. Every other field keeps what
 * reflection filled in, or null.
 */
package com.ralratix.android.model;

import java.util.List;

public class OrderList {
    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {
        /**
         * page is a String while count is an int, so an absent count reads 0 and an absent page
         * reads null.
         */
        private String page;
        private int count;
        private UserBean user;
        private List<OrdersBean> orders;

        public String getPage() {
            return page;
        }

        public int getCount() {
            return count;
        }

        public UserBean getUser() {
            return user;
        }

        public List<OrdersBean> getOrders() {
            return orders;
        }

        public static class UserBean {
            private String guid;
            private String password;

            public String getGuid() {
                return guid;
            }

            public String getPassword() {
                return password;
            }
        }

        public static class OrdersBean {
            private String orderno;
            /**
             * Mutable through setStatus, so a list entry can be changed in place after it is
             * built. Any other reference to the same entry sees the change.
             */
            private String status;
            private List<DetailBean> detail;
            private ServiceBean service;

            public String getOrderno() {
                return orderno;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public List<DetailBean> getDetail() {
                return detail;
            }

            public ServiceBean getService() {
                return service;
            }

            public static class DetailBean {
                private String g_title;
                private String g_description;
                private String gm_name;
                private String price;
                /**
                 * Each detail line repeats orderno, so a line can be matched to its order without
                 * its parent object.
                 */
                private String orderno;

                public String getG_title() {
                    return g_title;
                }

                public String getG_description() {
                    return g_description;
                }

                public String getGm_name() {
                    return gm_name;
                }

                public String getPrice() {
                    return price;
                }

                public String getOrderno() {
                    return orderno;
                }
            }

            public static class ServiceBean {
                private String status;

                public String getStatus() {
                    return status;
                }
            }
        }
    }
}
