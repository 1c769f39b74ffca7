// Stand-in for the host: the colours of the host's look.
package com.st.microxplorer.customgui;

import java.awt.Color;

public enum STGraphicChart {
    VeryLightGray(new Color(0xE6E6E6)), WhiteBG(Color.WHITE);

    private final Color color;

    STGraphicChart(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
