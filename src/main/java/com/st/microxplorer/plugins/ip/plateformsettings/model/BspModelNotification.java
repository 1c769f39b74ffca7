package com.st.microxplorer.plugins.ip.plateformsettings.model;

/**
 * What changed in the BSP model.
 */
public enum BspModelNotification {
    /**
     * The resources offered to the BSP dependencies changed; the dependencies are the same.
     */
    UPDATE_RESOURCES,
    /**
     * The BSP dependencies themselves changed.
     */
    UPDATE_DEPENDENCIES
}
