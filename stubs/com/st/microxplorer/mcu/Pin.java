// Stand-in for the host: a mapped pin with its signal (e.g. "GPIO_Output"), label, context and owner.
package com.st.microxplorer.mcu;

import org.json.JSONObject;

public class Pin {
    private final String name;
    private final String signal;
    private final String label;
    private final Context context;
    private IP owner;

    public Pin(JSONObject json) {
        name = json.getString("name");
        signal = json.getString("signal");
        label = json.optString("label");
        context = json.has("context") ? new Context(json.getString("context")) : null;
    }

    public boolean isMappedWithGPIO() {
        return signal.startsWith("GPIO_");
    }

    public boolean isMappedWithEXTI() {
        return signal.contains("EXTI");
    }

    public String GetCurrentSignalIOMode() {
        return signal;
    }

    public String getName() {
        return name;
    }

    public IP getIPOwner() {
        return owner;
    }

    public void setIPOwner(IP ip) {
        owner = ip;
    }

    public Context getAssignedContext() {
        return context;
    }

    public Context getContextOwner() {
        return context;
    }

    public String getPinLabel() {
        return label;
    }
}
