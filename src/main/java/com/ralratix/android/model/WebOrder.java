/*
 * Models an order with its user and order blocks at top level, not under a res wrapper as in
 * CreateOrder or OrderList. The user block holds uid and pwd. The order holds its number, an
 * adress block with a phone, and detail lines, each with mid, gid and qq strings.
 */
package com.ralratix.android.model;

import java.util.List;

public class WebOrder {
    private UserBean user;
    private OrderBean order;

    public UserBean getUser() {
        return user;
    }

    public OrderBean getOrder() {
        return order;
    }

    public static class UserBean {
        private String uid;
        private String pwd;

        public String getUid() {
            return uid;
        }

        public String getPwd() {
            return pwd;
        }
    }

    public static class OrderBean {
        private String orderno;
        /**
         * Field and getter are both spelled adress. Renaming the field changes the key that a
         * name-based mapper looks for.
         */
        private AdressBean adress;
        private List<DetailBean> detail;

        public String getOrderno() {
            return orderno;
        }

        public AdressBean getAdress() {
            return adress;
        }

        public List<DetailBean> getDetail() {
            return detail;
        }

        public static class AdressBean {
            private String phone;

            public String getPhone() {
                return phone;
            }
        }

        public static class DetailBean {
            private String mid;
            private String gid;
            private String qq;

            public String getMid() {
                return mid;
            }

            public String getGid() {
                return gid;
            }

            public String getQq() {
                return qq;
            }
        }
    }
}
