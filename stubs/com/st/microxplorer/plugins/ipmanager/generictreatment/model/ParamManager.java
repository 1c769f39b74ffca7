// Stand-in for the host: the configuration state of an IP's parameters.
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.IP;

public class ParamManager {
    private final IP ip;
    private String state;

    public ParamManager(IP ip) {
        this.ip = ip;
    }

    /** Computes the state from the IP: configured while it is used. */
    public void setConfigurationState() {
        state = ip.isUsed() ? "CONFIGURED" : "NOT_CONFIGURED";
    }

    public String getConfigurationState() {
        return state;
    }

    public void setConfigurationState(String state) {
        this.state = state;
    }
}
