// Stand-in for the host: a middleware with its BSP dependencies by mode, saved BSP configuration and
// reference BSP components, loaded from the MCU description.
package com.st.microxplorer.mcu;

import com.st.microxplorer.codegenerator.RefBspComponent;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.util.LogicalParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Middleware extends IP {
    public final LogicalParser parser = new LogicalParser();
    private final Map<String, List<BspDependency>> definedBspDependencies = new HashMap<>();
    private Map<String, List<BspDependency>> bspDependencyByMode = new HashMap<>();
    private final List<BspDependency> defaultBspConfig = new ArrayList<>();
    private final Map<String, BspDependency> bspConfig = new LinkedHashMap<>();
    private final List<RefBspComponent> refBspComponents = new ArrayList<>();
    private final boolean crossContextSharing;
    private boolean checkingBspDependency;

    public Middleware(JSONObject json) {
        super(json);
        crossContextSharing = json.optBoolean("crossContextSharing");
        JSONObject byMode = json.optJSONObject("dependencies", new JSONObject());
        for (String mode : byMode.keySet()) {
            List<BspDependency> deps = new ArrayList<>();
            JSONArray modeDeps = byMode.getJSONArray(mode);
            for (int i = 0; i < modeDeps.length(); i++) {
                deps.add(new BspDependency(modeDeps.getJSONObject(i)));
            }
            definedBspDependencies.put(mode, deps);
        }
        JSONArray config = json.optJSONArray("config", new JSONArray());
        for (int i = 0; i < config.length(); i++) {
            BspDependency saved = new BspDependency(config.getJSONObject(i));
            bspConfig.put(saved.getBspName(), saved);
            if ("true".equals(saved.getBspForStBoard())) {
                defaultBspConfig.add(new BspDependency(saved));
            }
        }
        JSONArray refs = json.optJSONArray("refBspComponents", new JSONArray());
        for (int i = 0; i < refs.length(); i++) {
            refBspComponents.add(new RefBspComponent(refs.getJSONObject(i)));
        }
        initBspDependencyByMode();
    }

    @Override
    public boolean hasBspDependencyToSet() {
        return !definedBspDependencies.isEmpty();
    }

    public void checkBspDependency(boolean check) {
        checkingBspDependency = check;
    }

    public void initBspDependencyByMode() {
        bspDependencyByMode = new HashMap<>(definedBspDependencies);
    }

    public Map<String, List<BspDependency>> getBspDependencyByMode() {
        return bspDependencyByMode;
    }

    public List<String> getSelectedModeName() {
        return getModesSet().stream().map(Mode::getName).toList();
    }

    public Map<String, BspDependency> getBspConfig() {
        return bspConfig;
    }

    public List<RefBspComponent> getListOfRefBspComponents() {
        return refBspComponents;
    }

    public void addBspConfig(RefBspComponent ref, BspDependency solution) {
        bspConfig.put(solution.getBspName(), solution);
    }

    public void removeBspConfig(String bspName, String modeName, String ipName) {
        BspDependency saved = bspConfig.get(bspName);
        if (saved != null && saved.getBspIpModeName().equals(modeName) && saved.getBspIpName().equals(ipName)) {
            bspConfig.remove(bspName);
        }
    }

    /** Removes and returns the saved solutions naming a pin or an IP instance the MCU no longer has. */
    public List<BspDependency> cleanBspConfig() {
        Mcu mcu = MxSystem.getMxMcu();
        List<BspDependency> removed = new ArrayList<>();
        for (BspDependency saved : bspConfig.values()) {
            String solution = saved.getSolution();
            if (!"BSP_COMPONENT_DRIVER".equals(saved.getApi()) && !solution.isEmpty()
                    && mcu.getPin(solution) == null && mcu.getIP(solution.split(":")[0]) == null) {
                removed.add(saved);
            }
        }
        removed.forEach(saved -> bspConfig.remove(saved.getBspName()));
        return removed;
    }

    /** Restores the board's default solutions as the saved configuration. */
    public void resetBspDependency() {
        bspConfig.clear();
        defaultBspConfig.forEach(saved -> bspConfig.put(saved.getBspName(), new BspDependency(saved)));
    }

    /** @return 2 when a saved solution uses the pin of the removed signal, else 0 */
    public int checkPinForBsp(String ipName, String ipMode, String pinName) {
        for (BspDependency saved : bspConfig.values()) {
            if (saved.getSolution().equals(pinName)) {
                return 2;
            }
        }
        return 0;
    }

    public void removeIpIntoBspConfig(String ipName, String ipMode, String pinName) {
        bspConfig.values().removeIf(saved -> saved.getSolution().equals(pinName));
    }

    /** @return 1 when the saved solution on the instance still fits the mode, 0 when it no longer does, else -1 */
    public int checkModeForBsp(String ipName, String ipMode, String ipInstance) {
        for (BspDependency saved : bspConfig.values()) {
            if (saved.getSolution().equals(ipInstance) && ipName.matches(saved.getBspIpName())) {
                return ipMode.matches(saved.getBspIpModeName()) ? 1 : 0;
            }
        }
        return -1;
    }

    public void removeModeIntoBspConfig(String ipName, String ipMode, String ipInstance) {
        bspConfig.values().removeIf(saved -> saved.getSolution().equals(ipInstance));
    }

    public boolean allowCrossContextBusIoSharing() {
        return crossContextSharing;
    }
}
