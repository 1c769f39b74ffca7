// Stand-in for the host: the contexts an IP runs in; an IP with no context is in every context.
package com.st.microxplorer.mcu;

import java.util.Collections;
import java.util.List;

public class ContextAllowed {
    private final List<Context> contexts;

    public ContextAllowed(List<Context> contexts) {
        this.contexts = contexts;
    }

    public List<Context> getContextsContainingIP() {
        return contexts;
    }

    public boolean sameContext(IP ip) {
        List<Context> other = ip.getContextAllowed().getContextsContainingIP();
        return contexts.isEmpty() || other.isEmpty() || !Collections.disjoint(contexts, other);
    }
}
