package org.dalsabex.player.network.bean;

/**
 * The platform's answer to a manual capture; data.picUrl names the picture to download.
 */
public class EnforceLawBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Stays null when the answer carries no picUrl; check data first.
         */
        private String picUrl;

        public String getPicUrl() {
            return picUrl;
        }
    }
}
