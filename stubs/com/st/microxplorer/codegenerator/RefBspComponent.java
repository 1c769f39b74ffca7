// Stand-in for the host: a reference BSP component of a middleware, loaded from the MCU description.
package com.st.microxplorer.codegenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefBspComponent {
    private final String name;
    private final String bspIpName;
    private final String bspModeName;
    private final List<MwFile> files = new ArrayList<>();

    public RefBspComponent(JSONObject json) {
        name = json.getString("name");
        bspIpName = json.optString("ip");
        bspModeName = json.optString("mode");
        JSONArray array = json.optJSONArray("files", new JSONArray());
        for (int i = 0; i < array.length(); i++) {
            files.add(new MwFile(array.getJSONObject(i)));
        }
    }

    public String getName() {
        return name;
    }

    public String getbspIpName() {
        return bspIpName;
    }

    public String getbspModeName() {
        return bspModeName;
    }

    public List<MwFile> getFiles() {
        return files;
    }
}
