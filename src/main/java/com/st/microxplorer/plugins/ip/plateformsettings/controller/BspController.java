/*
 * Implements the controller by forwarding every solution, dependency, default and status call
 * straight to the model, with no checks of its own. The only state held here is the
 * keep-ST-solution choice. It is stored per middleware in a private map that the model cannot
 * reach, so the setter, hasKeepStSolution and the getter work only with each other.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.controller;

import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.ip.plateformsettings.model.AbstractModel;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BspController extends AbstractController {

    public BspController(AbstractModel model) {
        super(model);
    }

    protected boolean isValid(int id) {
        return false;
    }

    @Override
    public boolean applySolution(Middleware middleware, String bspName, String bspModeName,
            String solutionName) {
        return model.applySolution(middleware, bspName, bspModeName, solutionName);
    }

    @Override
    public void applySolution(Middleware middleware, ReadOnlyBspDependency rBspDep, Resource resourceSolution) {
        model.applySolution(middleware, rBspDep, resourceSolution);
    }

    @Override
    public void removeSolution(Middleware middleware, ReadOnlyBspDependency rBspDep) {
        model.removeSolution(middleware, rBspDep);
    }

    @Override
    public void removeSolution(Middleware middleware, String bspName) {
        model.removeSolution(middleware, bspName);
    }

    @Override
    public Map<Middleware, List<ReadOnlyBspDependency>> getDependencies(Middleware middleware) {
        return model.getDependencies(middleware);
    }

    @Override
    public void restoreDefaults(Middleware middleware) {
        model.restoreDefaults(middleware);
    }

    @Override
    public ReadOnlyBspDependency getBspSolutions(Middleware middleware, String bspName,
            String bspSolutionType) {
        return model.getBspSolutions(middleware, bspName, bspSolutionType);
    }

    @Override
    public void keepStSolution(Middleware middleware, boolean value) {
        // A later call for the same middleware overwrites the earlier choice; restoreDefaults goes
        // to the model and leaves this map untouched.
        keepStSolution.put(middleware, value);
    }

    @Override
    public boolean hasKeepStSolution(Middleware middleware) {
        return keepStSolution.containsKey(middleware);
    }

    @Override
    public boolean keepStSolution(Middleware middleware) {
        // Precondition: hasKeepStSolution must be true, since get returns null for an unrecorded
        // middleware and unboxing that to boolean throws NullPointerException.
        return keepStSolution.get(middleware);
    }

    @Override
    public Map<String, Object> getBspStatus() {
        return model.getStatus();
    }

    /**
     * Keyed by Middleware through its equals and hashCode, holding at most one choice per
     * middleware.
     */
    private final Map<Middleware, Boolean> keepStSolution = new HashMap<>();

}
