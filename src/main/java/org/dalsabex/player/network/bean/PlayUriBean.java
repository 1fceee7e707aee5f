package org.dalsabex.player.network.bean;

/**
 * The platform's answer to a preview URL request; data is absent when the camera has none.
 */
public class PlayUriBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null when the answer carries no url, even if data is present.
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
