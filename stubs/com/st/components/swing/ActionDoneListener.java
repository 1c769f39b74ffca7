// Stand-in for the host: the listener of the actions done on a common component.
package com.st.components.swing;

public interface ActionDoneListener {
    String RESTORE = "RESTORE";

    void done(Object action, Object argument);

    void done(Object action, Object firstArgument, Object secondArgument);
}
