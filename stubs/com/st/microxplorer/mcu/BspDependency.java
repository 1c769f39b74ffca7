// Stand-in for the host: a BSP dependency of a middleware, or a saved solution of one.
package com.st.microxplorer.mcu;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BspDependency {
    private final String bspName;
    private final String instanceName;
    private final String ipName;
    private final String modeName;
    private final Map<String, String> conditions = new HashMap<>();
    private String component = "";
    private String solution = "";
    private String api = "";
    private String groupName = "";
    private String forStBoard = "";
    private boolean shared;
    private String dmaRequest = "";
    private String dmaMode = "";
    private String comment = "";

    public BspDependency(String bspName, String instanceName, String ipName, String modeName) {
        this.bspName = bspName;
        this.instanceName = instanceName;
        this.ipName = ipName;
        this.modeName = modeName;
    }

    public BspDependency(BspDependency other) {
        this(other.bspName, other.instanceName, other.ipName, other.modeName);
        conditions.putAll(other.conditions);
        component = other.component;
        solution = other.solution;
        api = other.api;
        groupName = other.groupName;
        forStBoard = other.forStBoard;
        shared = other.shared;
        dmaRequest = other.dmaRequest;
        dmaMode = other.dmaMode;
        comment = other.comment;
    }

    /** Loads a dependency, or with "solution" a saved solution, from the MCU description. */
    public BspDependency(JSONObject json) {
        this(json.getString("name"), json.optString("solution"), json.optString("ip"), json.optString("mode"));
        addCondition(bspName, json.optString("condition"));
        component = json.optString("component");
        solution = json.optString("solution");
        api = json.optString("api");
        groupName = json.optString("group");
        forStBoard = json.optString("stBoard");
        shared = json.optBoolean("shared");
        dmaRequest = json.optString("dmaRequest");
        dmaMode = json.optString("dmaMode");
        comment = json.optString("comment");
    }

    public String getBspName() {
        return bspName;
    }

    public String getBspIpName() {
        return ipName;
    }

    public String getBspIpModeName() {
        return modeName;
    }

    public String getBspInstanceName() {
        return instanceName == null ? "" : instanceName;
    }

    public String getComponent() {
        return component;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCondition(String name) {
        return conditions.getOrDefault(name, "");
    }

    public void addCondition(String name, String condition) {
        conditions.put(name, condition);
    }

    public String getBspForStBoard() {
        return forStBoard;
    }

    public boolean canShareResource() {
        return shared;
    }

    public boolean isSameApi(BspDependency other) {
        return api.equals(other.api);
    }

    public String getDmaRequest() {
        return dmaRequest;
    }

    public String getDmaMode() {
        return dmaMode;
    }

    public boolean dmaMustBeConfigured() {
        return !dmaRequest.isEmpty();
    }

    public String getBspComment() {
        return comment;
    }
}
