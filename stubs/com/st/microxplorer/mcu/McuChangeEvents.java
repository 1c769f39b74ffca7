// Stand-in for the host: marks a listener of the MCU change events.
package com.st.microxplorer.mcu;

public interface McuChangeEvents {
}
