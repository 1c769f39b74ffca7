// Stand-in for the host: the MCU with its mapped pins, IPs, middlewares and DMA requests, loaded
// from a JSON description such as stubs/example-mcu.json.
package com.st.microxplorer.mcu;

import com.st.microxplorer.codegenerator.CodeGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mcu implements IDMAService {
    private final List<Pin> pins = new ArrayList<>();
    private final List<IP> ips = new ArrayList<>();
    private final Map<String, List<UserDMARequest>> dmaRequests = new HashMap<>();

    public Mcu(JSONObject json) {
        CodeGenerator.setSecureProject(json.optBoolean("secure"));
        JSONArray array = json.optJSONArray("pins", new JSONArray());
        for (int i = 0; i < array.length(); i++) {
            pins.add(new Pin(array.getJSONObject(i)));
        }
        array = json.optJSONArray("ips", new JSONArray());
        for (int i = 0; i < array.length(); i++) {
            ips.add(new IP(array.getJSONObject(i)));
        }
        array = json.optJSONArray("middlewares", new JSONArray());
        for (int i = 0; i < array.length(); i++) {
            ips.add(new Middleware(array.getJSONObject(i)));
        }
        JSONObject dma = json.optJSONObject("dmaRequests", new JSONObject());
        for (String instance : dma.keySet()) {
            for (Object request : dma.getJSONArray(instance)) {
                getUserPeripheralRequests(instance).add(new UserDMARequest(request.toString()));
            }
        }
    }

    public IP getIP(String instanceName) {
        return ips.stream().filter(ip -> ip.getInstanceName().equals(instanceName)).findFirst().orElse(null);
    }

    /** The live list: adding or removing an IP changes the MCU. */
    public List<IP> getListOfIP() {
        return ips;
    }

    public List<Middleware> getMiddlewares() {
        return ips.stream().filter(Middleware.class::isInstance).map(Middleware.class::cast).toList();
    }

    /** The live list: removing a pin unmaps it. */
    public List<Pin> getMappedPins() {
        return pins;
    }

    public Pin getPin(String name) {
        return pins.stream().filter(pin -> pin.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public List<UserDMARequest> getUserPeripheralRequests(String ipInstance) {
        return dmaRequests.computeIfAbsent(ipInstance, key -> new ArrayList<>());
    }
}
