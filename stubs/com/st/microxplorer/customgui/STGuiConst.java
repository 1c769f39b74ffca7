// Stand-in for the host: scales a size for the screen; this stand-in keeps it as is.
package com.st.microxplorer.customgui;

public final class STGuiConst {
    private STGuiConst() {
    }

    public static int resizeInt(double size) {
        return (int) Math.round(size);
    }
}
