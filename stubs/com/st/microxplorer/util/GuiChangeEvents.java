// Stand-in for the host: marks a listener of the GUI change events.
package com.st.microxplorer.util;

public interface GuiChangeEvents {
}
