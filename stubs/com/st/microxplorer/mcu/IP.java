// Stand-in for the host: an IP instance of the MCU with its modes, loaded from the MCU description.
package com.st.microxplorer.mcu;

import com.st.microxplorer.mxsystem.MxSystem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IP {
    private final String instanceName;
    private final String name;
    private final List<Mode> modes = new ArrayList<>();
    private final List<Context> contexts = new ArrayList<>();
    private boolean configured;

    public IP(JSONObject json) {
        instanceName = json.getString("instance");
        name = json.optString("name", instanceName);
        configured = json.optBoolean("configured");
        JSONArray array = json.optJSONArray("modes", new JSONArray());
        for (int i = 0; i < array.length(); i++) {
            modes.add(new Mode(array.getJSONObject(i)));
        }
        for (Object context : json.optJSONArray("contexts", new JSONArray())) {
            contexts.add(new Context(context.toString()));
        }
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getName() {
        return name;
    }

    public boolean hasBspDependencyToSet() {
        return false;
    }

    public boolean isBspConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public List<Mode> getModesSet() {
        return modes.stream().filter(Mode::isSet).toList();
    }

    public List<Mode> getAvailableModes() {
        return modes;
    }

    /** The live list: removing a mode takes it off the IP. */
    public List<Mode> getAllModes() {
        return modes;
    }

    public boolean isADC() {
        return name.startsWith("ADC");
    }

    public boolean isUsed() {
        return !getModesSet().isEmpty();
    }

    public ContextAllowed getContextAllowed() {
        return new ContextAllowed(contexts);
    }

    public IDMAService getDMAService(String ipInstance) {
        return MxSystem.getMxMcu();
    }
}
