/*
 * Declares the operations a platform-settings controller exposes over its model. They cover
 * applying and removing BSP solutions for a middleware, reading that middleware's dependencies and
 * the overall BSP status, and restoring defaults. They also record, per middleware, whether the ST
 * default solution is kept. Subclasses get the model through the constructor and keep it in the
 * protected field.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.controller;

import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.ip.plateformsettings.model.AbstractModel;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;

import java.util.List;
import java.util.Map;

/**
 * Base controller class exposing how the model shall behave.
 * No logic is implemented in here.
 *
 */
public abstract class AbstractController {

    public AbstractController(AbstractModel model) {
        this.model = model;
    }

    public abstract boolean applySolution(Middleware middleware, String bspName, String bspModeName,
            String solutionName);

    public abstract void applySolution(Middleware middleware, ReadOnlyBspDependency rBspDep, Resource selectedResource);

    public abstract void removeSolution(Middleware middleware, ReadOnlyBspDependency rBspDep);

    public abstract void removeSolution(Middleware middleware, String bspName);

    public abstract Map<Middleware, List<ReadOnlyBspDependency>> getDependencies(Middleware middleware);

    public abstract void restoreDefaults(Middleware middleware);

    public abstract ReadOnlyBspDependency getBspSolutions(Middleware middleware,
            String bspName, String bspSolutionType);

    public abstract void keepStSolution(Middleware middleware, boolean value);

    /**
     * UIBspDriver calls this before keepStSolution(Middleware) and only asks the user when it
     * returns false, so a recorded choice is reused.
     */
    public abstract boolean hasKeepStSolution(Middleware middleware);

    public abstract boolean keepStSolution(Middleware middleware);

    public abstract Map<String, Object> getBspStatus();

    protected AbstractModel model;

}
