/*
 * Holds the home data: under res, two lists of url/title pairs (items and banners) and a links
 * block with question and summary strings. ItemsBean and BannersBean have the same two fields but
 * are separate types, so one cannot be passed where the other is expected. The lists and links are
 * null, not empty, when nothing fills them, so code that indexes or sizes them must check first.
 */
package com.ralratix.android.model;

import java.util.List;

public class HomeData {
    private ResBean res;

    public ResBean getRes() {
        return res;
    }

    public static class ResBean {
        private List<ItemsBean> items;
        private List<BannersBean> banners;
        private LinksBean links;

        public List<ItemsBean> getItems() {
            return items;
        }

        public List<BannersBean> getBanners() {
            return banners;
        }

        public LinksBean getLinks() {
            return links;
        }

        public static class ItemsBean {
            private String url;
            private String title;

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class BannersBean {
            private String url;
            private String title;

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class LinksBean {
            private String question;
            private String summary;

            public String getQuestion() {
                return question;
            }

            public String getSummary() {
                return summary;
            }
        }
    }
}
