// Stand-in for the host: the registry of the common component providers, by name.
package com.st.microxplorer.util;

import java.util.HashMap;
import java.util.Map;

public final class CommonComponent {
    private static final Map<String, CommonComponentProvider> PROVIDERS = new HashMap<>();

    private CommonComponent() {
    }

    public static void addProvider(String name, CommonComponentProvider provider) {
        PROVIDERS.put(name, provider);
    }

    public static CommonComponentProvider getProvider(String name) {
        return PROVIDERS.get(name);
    }
}
