/*
 * Holds the connection settings, project identifiers and camera list that the plugin parses with
 * Gson from the first element of the play arguments and passes to the player screen as one
 * Serializable intent extra.
 */
package com.garmelio.hkplayer;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BridgeModel implements Serializable {
    public String api;
    public String token;
    public String projectId;
    public String projectSourceId;


    public BridgeModel() {
    }

    public BridgeModel(String api, String token, String projectId, String projectSourceId) {
        this.api = api;
        this.token = token;
        this.projectId = projectId;
        this.projectSourceId = projectSourceId;
    }

    public List<BridgeCameraModel> list;
    // 初始化选中第几个
    public int initIndex;
    public String projectName;

    /**
     * Must also be Serializable, because each entry travels inside the outer model's list.
     */
    public static class BridgeCameraModel implements Serializable {
        public String id;
        public String name;
        // 是否支持控制
        public boolean control;
        public String provider;
        public String monitorApi;
        public Map<String, Object> headers;
    }
}
