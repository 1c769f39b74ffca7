// Stand-in for the host: a file of a reference BSP component, loaded from the MCU description.
package com.st.microxplorer.codegenerator;

import org.json.JSONObject;

public class MwFile {
    private final String condition;
    private final String componentName;

    public MwFile(JSONObject json) {
        condition = json.optString("condition");
        componentName = json.optString("component");
    }

    public String getCondition() {
        return condition;
    }

    public String getComponentName() {
        return componentName;
    }
}
