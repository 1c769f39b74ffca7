// Stand-in for the host: evaluates a condition; it holds when the IP instance it names is used.
package com.st.microxplorer.util;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mxsystem.MxSystem;

public class LogicalParser {

    public boolean checkCondition(String condition, Middleware middleware, Object context) {
        return checkCondition(condition);
    }

    public boolean checkCondition(String condition) {
        IP ip = MxSystem.getMxMcu().getIP(condition.trim());
        return ip != null && ip.isUsed();
    }
}
