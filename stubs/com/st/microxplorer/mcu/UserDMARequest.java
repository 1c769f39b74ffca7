// Stand-in for the host: one DMA request configured by the user, such as "SPI1_TX".
package com.st.microxplorer.mcu;

public class UserDMARequest {
    private final String name;

    public UserDMARequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
