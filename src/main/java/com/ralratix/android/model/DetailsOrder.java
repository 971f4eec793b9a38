/*
 * Describes one order in depth: res wraps the order, which carries its number and status, a list
 * of detail lines, a service block with its own list of service orders, and an engineer. Every
 * class in the tree implements Serializable, so the whole object can go through Java serialization
 * as one graph. No code here assigns a field, so each getter returns null unless the object was
 * filled by reflection.
 */
package com.ralratix.android.model;

import java.io.Serializable;
import java.util.List;

public class DetailsOrder implements Serializable {
    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean implements Serializable {
        private OrderBean order;

        public OrderBean getOrder() {
            return order;
        }

        public static class OrderBean implements Serializable {
            private String orderno;
            private String status;
            /**
             * detail is null rather than empty when nothing fills it, so check it before iterating
             * or sizing it.
             */
            private List<DetailBean> detail;
            private ServiceBean service;
            private EngineerBean engineer;

            public String getOrderno() {
                return orderno;
            }

            public String getStatus() {
                return status;
            }

            public List<DetailBean> getDetail() {
                return detail;
            }

            public ServiceBean getService() {
                return service;
            }

            public EngineerBean getEngineer() {
                return engineer;
            }

            /**
             * Nested beans must stay Serializable: serializing the outer order throws
             * NotSerializableException on any reachable object whose class does not implement it.
             */
            public static class DetailBean implements Serializable {
                private String g_title;
                private String g_description;
                private String gm_name;
                /**
                 * price and ctime are kept as the text received. Arithmetic or date handling must
                 * parse them first and handle a failed parse on empty or malformed text.
                 */
                private String price;
                private String ctime;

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

                public String getCtime() {
                    return ctime;
                }
            }

            /**
             * The service block has its own status, separate from the order's status field. Each
             * entry of its service_orders list carries a third, independent status.
             */
            public static class ServiceBean implements Serializable {
                private String status;
                private String title;
                private String tips;
                private String summary;
                private List<ServiceOrdersBean> service_orders;

                public String getStatus() {
                    return status;
                }

                public String getTitle() {
                    return title;
                }

                public String getTips() {
                    return tips;
                }

                public String getSummary() {
                    return summary;
                }

                public List<ServiceOrdersBean> getService_orders() {
                    return service_orders;
                }

                public static class ServiceOrdersBean implements Serializable {
                    private String sorder_no;
                    private String title;
                    private String total;
                    private String remark;
                    private String status;

                    public String getSorder_no() {
                        return sorder_no;
                    }

                    public String getTitle() {
                        return title;
                    }

                    /**
                     * total is a String like price, so sums across service orders need parsing
                     * first.
                     */
                    public String getTotal() {
                        return total;
                    }

                    public String getRemark() {
                        return remark;
                    }

                    public String getStatus() {
                        return status;
                    }
                }
            }

            public static class EngineerBean implements Serializable {
                private String eng_no;
                private String qq;

                public String getEng_no() {
                    return eng_no;
                }

                public String getQq() {
                    return qq;
                }
            }
        }
    }
}
