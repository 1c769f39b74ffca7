// Stand-in for the host: the base of an IP plug-in, handed its IP by the host.
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

public abstract class IPUIPlugin {
    protected boolean pluginEnabled;
    protected String mState;
    protected IP ip;

    public void setIP(IP ip) {
        this.ip = ip;
    }

    public Window getParent() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

    public abstract Component getUI();

    public abstract void onEnable();

    public abstract void onEnablePlugin();

    public abstract void setSpecificCodeInput();

    public abstract void setConfigurationState();
}
