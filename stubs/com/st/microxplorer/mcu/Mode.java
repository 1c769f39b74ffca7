// Stand-in for the host: a mode of an IP, loaded from the MCU description.
package com.st.microxplorer.mcu;

import org.json.JSONObject;

public class Mode {
    private final String name;
    private final String userName;
    private final boolean set;

    public Mode(JSONObject json) {
        name = json.getString("name");
        userName = json.optString("userName", name);
        set = json.optBoolean("set");
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSet() {
        return set;
    }
}
