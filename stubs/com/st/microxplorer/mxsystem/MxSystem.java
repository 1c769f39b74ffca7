// Stand-in for the host: the system that holds the current MCU and fires the host's events.
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;

public final class MxSystem extends PropertyChangeSupport {
    private static final long serialVersionUID = 1L;
    private static final MxSystem SYSTEM = new MxSystem();
    private static Mcu mcu;

    private MxSystem() {
        super(MxSystem.class);
    }

    public static MxSystem getMxSystem() {
        return SYSTEM;
    }

    public static Mcu getMxMcu() {
        return mcu;
    }

    public static void setMxMcu(Mcu newMcu) {
        mcu = newMcu;
    }

    /** Fires an event whose source is the MxSystem. */
    public static void MxFirePropertyChange(String name, Object oldValue, Object newValue) {
        SYSTEM.firePropertyChange(new PropertyChangeEvent(SYSTEM, name, oldValue, newValue));
    }
}
