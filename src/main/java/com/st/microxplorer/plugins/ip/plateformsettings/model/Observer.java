package com.st.microxplorer.plugins.ip.plateformsettings.model;

import javax.swing.JPanel;

/**
 * Receives the notifications of an {@link Observable} model.
 */
public interface Observer {

    /**
     * Called when the model changed.
     *
     * @param id what changed
     */
    void update(BspModelNotification id);

    /**
     * Gets the panel that shows the model, if any.
     *
     * @return the panel, or null when the observer has no view
     */
    JPanel getView();
}
