// Stand-in for the host: a plug-in that serves a common component for some IPs.
package com.st.microxplorer.util;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.mcu.IP;

import java.awt.Component;

public interface CommonComponentProvider {
    Component getCommonComponent(IP ip);

    Component getCommonComponentPropertyChangeFirer(IP ip);

    ActionDoneListener getActionDoneListener();

    String getCommonComponentState(IP ip);

    void setSaveData(boolean save, IP ip);

    boolean isCommonComponentSupported(IP ip);
}
