/*
 * Registers three text commands with CommandLineManager when constructed: setting a BSP solution,
 * clearing one, and printing the BSP status as JSON. The set and unset commands resolve their
 * first argument to a middleware of the current MCU by instance name, then call the controller.
 * Setting is refused unless the requested name, mode and solution match a dependency reported by
 * the controller whose solution accepts that middleware. As an Observer this class only logs
 * notifications and offers no Swing view.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.gui;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.AbstractController;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModelNotification;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Observer;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;

import java.util.List;

import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Command line interface for the platform settings<br>
 * The CLI commands available are:
 * <ul>
 * <li>set bsp</li>
 * <li>unset bsp</li>
 * <li>get bsp status</li>
 * </ul>
 * 
 * <i>Usage: </i><br>
 * 
 * We can set a new solution with the following command: <code>
 * set bsp [middleware] [bsp name] [bsp mode] [solution]</code> One thing to note is that the solution 
 * is restricted (must BE present in the list of available solutions in order to be set.)
 * A solution is removed with: <code>
 * unset bsp [middleware] [bsp name]</code>
 *
 */
public class PlatformSettingsCli implements Observer {

    private static final Logger LOGGER = LogManager.getLogger(PlatformSettingsCli.class);
    private AbstractController controller;

    /**
     * Constructor for a PlatformSettingsCli
     */
    public PlatformSettingsCli(AbstractController controller) {
        this.controller = controller;
        addCommands();
    }

    @Override
    public void update(BspModelNotification id) {
        LOGGER.debug(String.format("id = %s", id.name()));
    }

    @Override
    public JPanel getView() {
        return null;
    }

    /**
     * Linear, case-sensitive match on the instance name; the first match wins, and null means no
     * such middleware, which each command turns into a false status.
     */
    private Middleware findMiddleware(String name) {
        for (Middleware mw : MxSystem.getMxMcu().getMiddlewares()) {
            if (mw.getInstanceName().equals(name)) {
                return mw;
            }
        }
        return null;
    }

    /**
     * Scans the dependency lists under every key of the map the controller returns, not only this
     * middleware's. The result is true only for a dependency with matching BSP name and mode plus
     * a solution with the given name that canBeAssignedTo accepts for this middleware and
     * dependency.
     */
    private boolean canUseBspSolution(Middleware middleware, String bspName, String bspModeName, String solution) {
        for (List<ReadOnlyBspDependency> bspDeps : controller.getDependencies(middleware).values()) {
            for (ReadOnlyBspDependency bspDep : bspDeps) {
                if (bspDep.getBspName().equals(bspName)
                        && bspDep.getBspIpModeName().equals(bspModeName)) {
                    for (Resource bspSolution : bspDep.getSolutions()) {
                        if (bspSolution.getName().equals(solution)
                                && bspSolution.canBeAssignedTo(middleware, bspDep)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private void addCommands() {
        CommandLineManager.addCommand("set bsp", "set bsp <middleware> <bsp name> <bsp mode> <solution>",
                4, args -> {
                    boolean status = false;
                    Middleware middleware = findMiddleware(args[0]);
                    if (middleware != null) {
                        String bspName = args[1];
                        String bspModeName = args[2];
                        String solution = args[3];
                        if (canUseBspSolution(middleware, bspName, bspModeName, solution)) {
                            status = controller.applySolution(middleware, bspName, bspModeName, solution);
                        }
                    }
                    // False for an unknown middleware or a solution rejected by canUseBspSolution;
                    // otherwise whatever applySolution reports.
                    return status;
                });
        CommandLineManager.addCommand("unset bsp", "unset bsp <middleware> <bsp name>", 2,
                args -> {
                    boolean status = false;
                    Middleware middleware = findMiddleware(args[0]);
                    if (middleware != null) {
                        String bspName = args[1];
                        // The BSP name is passed on unchecked, so the command reports true
                        // whenever the middleware exists.
                        controller.removeSolution(middleware, bspName);
                        status = true;
                    }
                    return status;
                });
        CommandLineManager.addCommand("get bsp status", "get bsp status", 0, args -> {
            // The status map is wrapped in a JSONObject and written to standard output; this
            // command always returns true.
            JSONObject object = new JSONObject(controller.getBspStatus());
            System.out.println(object.toString());
            return true;
        });
    }
}
