// Stand-in for the host: the DMA requests configured for the peripherals.
package com.st.microxplorer.mcu;

import java.util.List;

public interface IDMAService {
    List<UserDMARequest> getUserPeripheralRequests(String ipInstance);
}
