// Stand-in for the host: the host's icons, as blank placeholders of the asked size.
package com.st.microxplorer.customgui;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum IconsList {
    Empty, ConfigOK, ConfigIssue;

    public Icon getIcon(int size) {
        return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), name());
    }
}
