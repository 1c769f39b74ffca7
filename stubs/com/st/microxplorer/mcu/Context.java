// Stand-in for the host: an execution context (core) of the MCU, equal by its short name.
package com.st.microxplorer.mcu;

public record Context(String shortName) {
    public String getShortName() {
        return shortName;
    }
}
