package com.st.microxplorer.plugins.ip.plateformsettings.model;

/**
 * A model that the views and the command line observe.
 */
public interface Observable {

    /**
     * Adds an observer, notified after those already added.
     *
     * @param obs observer to add
     */
    void addObserver(Observer obs);

    /**
     * Removes an observer, so it gets no further notification.
     *
     * @param obs observer to remove
     */
    void removeObserver(Observer obs);

    /**
     * Removes every observer.
     */
    void removeObservers();

    /**
     * Tells every observer what changed in the model.
     *
     * @param id what changed
     */
    void notifyObserver(BspModelNotification id);
}
