/*
 * Tracks, for every middleware of the current MCU, which BSP dependencies it needs, which hardware
 * resources (GPIO pins, ADC channels, other peripheral instances) could satisfy each one, and
 * which resources are assigned. update() rebuilds bspDepMap and the two assigned-solution indexes
 * from each middleware's BSP configuration, and frees the pins of middleware that are unused or
 * gone. applySolution and removeSolution change the registered solutions and claim or release pins
 * through Pin owners and the sharablePin registry. They then call update(), notify observers and
 * fire EventMcuSetBSP. Project close and change events from the system either clear or rebuild
 * this state.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.MwFile;
import com.st.microxplorer.codegenerator.RefBspComponent;
import com.st.microxplorer.mcu.BspDependency;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.ContextAllowed;
import com.st.microxplorer.mcu.IDMAService;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.UserDMARequest;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.util.LogicalParser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps all of its state in instance maps that the public methods read and rewrite. Several of the
 * public mutators end with update() followed by an observer notification of UPDATE_RESOURCES or
 * UPDATE_DEPENDENCIES.
 */
public class BspModel extends AbstractModel
        implements Observable, PropertyChangeListener {

    private static final Logger LOGGER = LogManager.getLogger(BspModel.class.getName());

    /**
     * Captured once in the constructor; every pin and IP lookup in this class goes through it, and
     * update() skips all middleware processing when it is null.
     */
    private Mcu mcu;
    /**
     * List of current BSP dependencies per middleware
     */
    private Map<Middleware, List<ReadOnlyBspDependency>> bspDepMap = new HashMap<>();
    /**
     * List of current assigned Resources by Middleware:BSP instance name
     */
    private Map<String, AssignedSolution> assignedSolutionsByBsp = new HashMap<>();
    /**
     * List of current assigned Solutions by Resources instance name
     */
    private Map<String, List<AssignedSolution>> assignedSolutionsByResource = new HashMap<>();
    /**
     * Set of middleware that have been modified AFTER a MCU configuration change
     */
    private Set<String> automaticallyModifiedMiddlewareResources = new HashSet<>();
    /**
     * list of registered BSP solutions (those in the IOC file)
     */
    private Map<Middleware, List<BspDependency>> registeredBspSolutions = new HashMap<>();

    /**
     * Maps a pin name to the instance names of the middleware sharing it; removeShareablePin drops
     * a key once its list is empty, so a present key always means at least one sharer, which
     * isFreePin relies on.
     */
    private HashMap<String, List<String>> sharablePin = new HashMap<>();
    
    /**
     * ADC modes whose names start with this prefix are grouped under one solution type, e.g.
     * "ADC1:IN" instead of one type per channel.
     */
    private static final String ADC_INPUT_CHANNEL_PREFIX = "IN";
    /**
     * Any IP whose name starts with this prefix (TIM1, TIM2, ...) is grouped under "TIM:mode" so
     * all timers offering a mode appear as one solution type.
     */
    private static final String TIM_PREFIX = "TIM";

    public final static String MCU_CHANGE = "mcu";
    public final static String PINOUT_CHANGE = "pinout";

    /**
     * Registers for system events before reading the MCU; events arrive later in propertyChange.
     */
    public BspModel() {
        MxSystem.getMxSystem().addPropertyChangeListener(this);
        mcu = MxSystem.getMxMcu();
    }
    
    /**
     * Creates and stores an empty list on first access, so callers can add to or clear the
     * returned list and the change persists in registeredBspSolutions.
     */
    private List<BspDependency> getRegisteredBspSolutions(Middleware middleware) {
        List<BspDependency> currentBspSolutions;
        if (!registeredBspSolutions.containsKey(middleware)) {
            currentBspSolutions = new ArrayList<BspDependency>();
            registeredBspSolutions.put(middleware, currentBspSolutions);
        } else {
            currentBspSolutions = registeredBspSolutions.get(middleware);
        }
        return currentBspSolutions;
    }
    
    /**
     * Returns the first reference component whose name, IP and mode all equal the given values, or
     * null when none does.
     */
    private RefBspComponent findRefBspComponentStrictly(List<RefBspComponent> list, String name, String ip, String mode) {
        for (RefBspComponent ref : list) {
            if (name.contentEquals(ref.getName())
                    && ip.contentEquals(ref.getbspIpName())
                    && mode.contentEquals(ref.getbspModeName())) {
                return ref;
            }
        }
        return null;
    }
    
    /**
     * Matches on name only and returns the first hit in list order, or null.
     */
    private RefBspComponent findRefBspComponentLoosely(List<RefBspComponent> list, String name) {
        for (RefBspComponent ref : list) {
            if (name.contentEquals(ref.getName())) {
                return ref;
            }
        }
        return null;
    }
    
    /**
     * Returns false only when the middleware has no reference component list; when neither the
     * strict nor the loose search finds a component, the error is logged but the result stays
     * true. applySolution calls update() only on a true result.
     */
    private boolean addBspConfig(Middleware middleware, BspDependency data) {
        boolean result = true;
        String name = data.getBspName();
        String ip = data.getBspIpName();
        String mode = data.getBspIpModeName();
        List<RefBspComponent> listOfRefBspComponents = middleware.getListOfRefBspComponents();
        if (listOfRefBspComponents != null) {
            RefBspComponent refBspComponent = findRefBspComponentStrictly(listOfRefBspComponents, name, ip, mode);
            if (refBspComponent != null) {
                // Strict match: the whole dependency is copied and attached to the matching
                // component.
                BspDependency newBspSolution = new BspDependency(data);
                middleware.addBspConfig(refBspComponent, newBspSolution);
                LOGGER.info("createCodeInput : " + name
                        + " Template : " + refBspComponent.getFiles().size()
                        + " IPName : " + data.getBspIpName()
                        + " IPMode : " + data.getBspIpModeName()
                        + " Component : " + data.getComponent()
                        + " Solution : " + data.getSolution()
                        + " InstanceName : " + data.getBspInstanceName()
                );
            } else {
                /* In case the strict match fails, fall back to a loose match on the BSP name */
                refBspComponent = findRefBspComponentLoosely(listOfRefBspComponents, name);
                if (refBspComponent != null) {
                    // Loose match: a new dependency is built from name, IP and mode, and only the
                    // solution, API, group name and the condition stored under this BSP name are
                    // copied over from the input.
                    BspDependency newBspSolution = new BspDependency(name, "", ip, mode);
                    newBspSolution.setSolution(data.getSolution());
                    newBspSolution.setApi(data.getApi());
                    newBspSolution.setGroupName(data.getGroupName());
                    newBspSolution.addCondition(name, data.getCondition(name));
                    middleware.addBspConfig(refBspComponent, newBspSolution);
                    LOGGER.info("createCodeInput : " + name
                            + " Template : " + refBspComponent.getFiles().size()
                    );
                } else {
                    LOGGER.error(String.format("No RefBspComponent found for BSP dependency: middleware = '%s', BSP = '%s', IP = '%s', mode = '%s'",
                                               middleware.getInstanceName(), name, ip, mode));
                }
            }
        } else {
            LOGGER.error(String.format("No RefBspComponent found: middleware = '%s'", middleware.getInstanceName()));
            result = false;
        }
        return result;
    }

    /**
     * Used on project close: empties the dependency map, both assigned-solution indexes and the
     * registry, then detaches the observers.
     */
    private void clearAllData() {
        bspDepMap.clear();
        assignedSolutionsByBsp.clear();
        assignedSolutionsByResource.clear();
        registeredBspSolutions.clear();
        removeObservers();
    }

    private void update() {
        // The previous dependencies are kept in a copy because bspDepMap is cleared next, yet the
        // pins of middleware that are now unused or removed must be freed using what they held
        // before.
        Map<Middleware, List<ReadOnlyBspDependency>> backup = new HashMap<>();
        backup.putAll(bspDepMap);
        bspDepMap.clear();
        assignedSolutionsByBsp.clear();
        assignedSolutionsByResource.clear();

        if (mcu != null) {
            List<Middleware> middlewareList = mcu.getMiddlewares();

            for (Middleware middleware : middlewareList) {
                if (middleware.isUsed()) { // update all used mw dep
                    // For a used middleware, the dependencies returned by cleanBspConfig are freed
                    // through the public Collection overload of removeOwner, since this is a list
                    // of BspDependency.
                    middleware.initBspDependencyByMode();

                    List<BspDependency> removedBspList = middleware.cleanBspConfig();
                    if (!removedBspList.isEmpty()) {
                        removeOwner(middleware, removedBspList);
                    }
                    // Rebuilds this middleware's entries in both assigned-solution indexes and
                    // reserves their pins.
                    buildAssignedSolutionsMap(middleware);

                } else { // mw unused --> free pins assigned to it
                    // Only a middleware that had dependencies in the previous map has pins to
                    // release; this call resolves to the private ReadOnlyBspDependency overload,
                    // which frees only dependencies with a user solution.
                    if (backup.containsKey(middleware)) { // if mw was previously
                                                          // used, it will be found in the backup
                        removeOwner(middleware, backup.get(middleware));
                    }
                }
                // Removing every middleware still present on the MCU leaves in the backup only
                // middleware that no longer exist.
                backup.remove(middleware);
            }

            // free resources of middlewares that are gone
            for (Map.Entry<Middleware, List<ReadOnlyBspDependency>> entry : backup.entrySet()) {
                // These middleware are no longer returned by the MCU, so all their previously held
                // pins are released.
                removeOwner(entry.getKey(), entry.getValue());
            }

            // Runs as a second pass so that assignedSolutionsByResource already holds the
            // assignments of every middleware; the sharing and ownership checks made while listing
            // resources read that index.
            for (Middleware middleware : middlewareList) {
                if (middleware.isUsed()) { // update all used mw dep
                    resetMiddlewareBspDependencies(middleware);
                }
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("assignedSolutionsByBsp: " + assignedSolutionsByBsp.size());
            LOGGER.debug("assignedSolutionsByResource: " + assignedSolutionsByResource.size());
        }

        // One event per middleware whose stale solution was dropped during this update, after
        // which the set is emptied for the next run.
        for (String modifiedMiddleware : automaticallyModifiedMiddlewareResources) {
        	MxSystem.MxFirePropertyChange("EventMcuSetBSP", modifiedMiddleware, "new");
        }

        automaticallyModifiedMiddlewareResources.clear();
    }

    /**
     * Replaces this middleware's entries in both indexes with what its current BSP configuration
     * holds, reserving each GPIO pin as it goes.
     */
    private void buildAssignedSolutionsMap(Middleware middleware) {
        // look what middleware have removed to remove from assignedSolutions
        List<String> solutionsToRemove = new ArrayList<String>();
        // Keys are collected first and removed afterwards, because removing from the map while
        // iterating its entry set would throw ConcurrentModificationException.
        for (Map.Entry<String, AssignedSolution> entry : assignedSolutionsByBsp.entrySet()) {
            if (middleware.equals(entry.getValue().getMiddleware())) {
                solutionsToRemove.add(entry.getKey());
                assignedSolutionsByResource.remove(entry.getValue().getSelection());
            }
        }
        for (String item : solutionsToRemove) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Remove solution " + item);
            assignedSolutionsByBsp.remove(item);
        }

        // Update the assigned solutions
        String mwName = middleware.getInstanceName();
        for (BspDependency bspDep : middleware.getBspConfig().values()) {
            String solution = bspDep.getSolution();
            // Null, empty and "Undefined" solutions are not assignments. Example: dependency LED
            // of middleware MW with solution "PA5" gives key "MW:LED", is appended to the list
            // under "PA5" and, being a GPIO, claims pin PA5.
            if ((solution != null) && !solution.isEmpty() && !solution.equals("Undefined")) {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Add solution: " + mwName + ":" + bspDep.getBspName() + ":" + solution);
                AssignedSolution newSolution = new AssignedSolution(middleware, bspDep, solution);

                assignedSolutionsByBsp.put(mwName + ":" + bspDep.getBspName(), newSolution);

                List<AssignedSolution> assignedSolutions;
                if (!assignedSolutionsByResource.containsKey(solution)) {
                    assignedSolutions = new ArrayList<>();
                    assignedSolutionsByResource.put(solution, assignedSolutions);
                } else {
                    assignedSolutions = assignedSolutionsByResource.get(solution);
                }
                // The result of the reservation is not checked; the assignment is recorded either
                // way.
                reservePin(middleware, newSolution.getBspDep());

                assignedSolutions.add(newSolution);
            }
        }
    }

    /**
     * Finds and creates BSP dependencies for the given middleware.
     * 
     * @param middleware
     * @param parser the Logical Parser to compute conditions
     * @return list of BSP Dependencies for the given middleware
     */
    private List<ReadOnlyBspDependency> getMiddlewareBspDependencies(Middleware middleware, LogicalParser parser) {
        List<ReadOnlyBspDependency> bspDeps = new ArrayList<>();
        Map<String, BspDependency> iocConfigs = new HashMap<>();
        
        // The lookup works on a snapshot taken before the loop, so removals made by
        // findKnownSolutionForBspDependency do not change the map consulted for the remaining
        // dependencies.
        iocConfigs.putAll(middleware.getBspConfig());
        
        for (BspDependency bspDep : getBspDependenciesOfSelectedModes(middleware)) {
            String bspName = bspDep.getBspName();
            // An empty condition means the dependency always applies; otherwise the parser must
            // accept the condition, evaluated against the middleware.
            if (!bspDep.getCondition(bspName).isEmpty()) {
                if (!parser.checkCondition(bspDep.getCondition(bspName), middleware, null)) {
                    continue;
                }
            }
            addReadOnlyBspDependency(middleware, bspDep, iocConfigs, bspDeps);
        }
        if (LOGGER.isDebugEnabled())
            LOGGER.debug(String.format("%s BSP dependencies: %s",
                                       middleware.getInstanceName(), bspDeps.toString()));
        return bspDeps;
    }

    /**
     * Adds one read-only entry per solution type, all sharing the same known solution. Solution
     * types are sorted by name and each resource list by ResourceComparator, so the order is
     * stable between rebuilds. If no solution type is found, the dependency adds nothing.
     */
    private void addReadOnlyBspDependency(Middleware middleware, BspDependency bspDep,
            Map<String, BspDependency> iocConfigs, List<ReadOnlyBspDependency> roBspDeps) {
        Map<String, List<Resource>> allSolutions = findSolutionsForBspDependency(middleware, bspDep);
        BspDependency knownSolution = findKnownSolutionForBspDependency(middleware, bspDep, iocConfigs);
        List<String> allSolutionTypes = new ArrayList<>(allSolutions.keySet());
        Collections.sort(allSolutionTypes);
        for (String solutionType : allSolutionTypes) {
            List<Resource> modeSolutions = allSolutions.get(solutionType);
            Collections.sort(modeSolutions, ResourceComparator.getInstance());
            roBspDeps.add(new ReadOnlyBspDependency(bspDep, solutionType, modeSolutions, knownSolution));
        }
    }

    /**
     * Collects dependencies only for modes listed in the middleware's selected mode names,
     * skipping null lists; the order follows the map's iteration order.
     */
    private List<BspDependency> getBspDependenciesOfSelectedModes(Middleware middleware) {
        List<BspDependency> bspDeps = new ArrayList<>();
        List<String> selectedModes = middleware.getSelectedModeName();
        Map<String, List<BspDependency>> bspDepsByMode = middleware.getBspDependencyByMode();
        List<RefBspComponent> refBsps=middleware.getListOfRefBspComponents();
        for (Map.Entry<String, List<BspDependency>> entry : bspDepsByMode.entrySet()) {
            if (selectedModes.contains(entry.getKey())) {
                List<BspDependency> modeBspDeps = entry.getValue();
                if (modeBspDeps != null) {
                    bspDeps.addAll(filterOutUnavailableBspComponents(middleware, modeBspDeps, refBsps));
                }
            }
        }

        return bspDeps;
    }

    /**
     * A component counts as available if any file of any reference component names it and that
     * file's condition is empty or accepted by the middleware's parser; a null list yields false.
     */
    private boolean componentIsAvailable(Middleware middleware, String component, List<RefBspComponent> refBsps) {
        if (refBsps != null) {
            for (RefBspComponent refBsp : refBsps) {
                for (MwFile file : refBsp.getFiles()) {
                    if (file.getCondition().isEmpty() || middleware.parser.checkCondition(file.getCondition())) {
                        if (component.equals(file.getComponentName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // Filter out BSP dependencies that refer to unavailable middleware components
    private List<BspDependency> filterOutUnavailableBspComponents(Middleware middleware, List<BspDependency> bspDeps, List<RefBspComponent> refBsps) {
        List<BspDependency> filteredBspDeps = new ArrayList<>();
        for (BspDependency bspDep : bspDeps) {
            String component = bspDep.getComponent();
            // Dependencies without a component pass unchanged. One with a component is kept only
            // if its API is BSP_COMPONENT_DRIVER and the component is still available; all others
            // are logged and dropped.
            if ((component != null) && !component.isEmpty()) {
                /* If a middleware component is required, keep the BSP dependency only if it is a component
                 * driver whose component is still available */
                String api = bspDep.getApi();
                if ( (api == null)
                     || !api.equals("BSP_COMPONENT_DRIVER")
                     || !componentIsAvailable(middleware, component, refBsps)) {
                    LOGGER.warn(String.format("BSP dependency skipped because of component: name='%s', api='%s'", component, api));
                    continue;
                }
            }
            filteredBspDeps.add(bspDep);
        }
        return filteredBspDeps;
    }
    
    private Map<String, List<Resource>> findSolutionsForBspDependency(Middleware middleware, BspDependency bspDep) {
        Map<String, List<Resource>> solutions = new HashMap<>();

        // A switch on a String needs a non-null API. A component driver yields one solution type
        // named after the component, holding the component itself as the only resource. The listed
        // physical APIs dispatch on the IP name, and any other API leaves the map empty.
        switch (bspDep.getApi()) {
        case "BSP_COMPONENT_DRIVER": // Middleware component driver
            String component = bspDep.getComponent();
            addResourceToSolutionMap(component, createResourceItem(middleware, bspDep, component), solutions);
            break;

        case "GPIO_FOR_SHIELD": // GPIO for shield
        case "BSP_BUS_DRIVER": // Bus driver
        case "UnknownBspDriver":
        case "Unknown": // Unknown BSP type
        case "BSP_COMMON_DRIVER":
        case "BSP_CLASS_DRIVER":
        case "HAL_EXTI_DRIVER": // Button driver
            switch (bspDep.getBspIpName()) {
            case "GPIO":
                findSolutionsForGpio(middleware, bspDep, solutions);
                break;
            case "ADC":
                findSolutionsForAdc(middleware, bspDep, solutions);
                break;
            default:
                findSolutionsForIp(middleware, bspDep, solutions);
                break;
            }
            break;

        default:
            break;
        }
        if (LOGGER.isDebugEnabled())
            LOGGER.debug(String.format("Possible solutions for %s: %s",
                                       bspDep.getBspName(), solutions.toString()));
        return solutions;
    }

    private void findSolutionsForGpio(Middleware middleware, BspDependency bspDep, Map<String, List<Resource>> solutions) {
        String bspIpModeName = bspDep.getBspIpModeName();
        // The type key is created even when no pin qualifies, so the dependency still appears with
        // an empty solution list.
        String solutionType = "GPIO:" + bspIpModeName;
        boolean canShareResource = bspDep.canShareResource();
        if (!solutions.containsKey(solutionType)) {
            solutions.put(solutionType, new ArrayList<>());
        }
        if (LOGGER.isTraceEnabled()) {
            String shareable = canShareResource ? " {shared}" : "";
            LOGGER.trace(String.format("[BSP %s / %s%s] Looking for solutions in %s",
                                       bspDep.getBspName(), bspIpModeName, shareable, middleware.getName()));
        }
        for (Pin pin : mcu.getMappedPins()) {
            if (pin.isMappedWithGPIO() || pin.isMappedWithEXTI()) {
                String modeName = pin.GetCurrentSignalIOMode();
                // Substring test: a pin whose current mode contains the dependency's mode name
                // qualifies, e.g. a mode of "GPIO_Output" with a BSP mode of "Output".
                if (modeName.contains(bspIpModeName)) {
                    boolean pinFound = false;
                    String pinName = pin.getName();
                    IP owner = pin.getIPOwner();
                    Context context = pin.getAssignedContext();
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace(String.format("[BSP %s / %s] Pin %s: owner=%s, assigned-context=%s",
                                                   bspDep.getBspName(), bspIpModeName, pinName,
                                                   (owner != null)?owner.getInstanceName():null,
                                                   (context != null)?context.getShortName():null));
                    }
                    // A sharable dependency accepts every matching pin. Otherwise the pin must
                    // either have no owner and no context or an allowed context, or already be
                    // owned by this middleware.
                    if (canShareResource) {
                        pinFound = true;
                    } else if ( ((owner == null) && ((context == null) || middleware.getContextAllowed().getContextsContainingIP().contains(context)))
                                || (owner == middleware) ){
                            pinFound = true;
                    }

                    if (pinFound) {
                        // The pin label is carried along as the resource item's comment.
                        addResourceToSolutionMap(solutionType, createResourceItem(middleware, bspDep, pinName, pin.getPinLabel()), solutions);
                    } else if (LOGGER.isTraceEnabled()){
                        LOGGER.trace(pinName + " not used");
                    }
                }
            }
        }
    }

    private Pin searchPin(String pinName) {
        return mcu.getPin(pinName);
    }

	/**
	 * For GPIO, claims the pin for the middleware when it has no owner or its owning context is
	 * one the middleware allows, overwriting any previous owner in that case. A sharable solution
	 * is also added to sharablePin and reports success even if the pin was not found. Non-GPIO
	 * solutions always succeed without reserving anything.
	 */
	private boolean reservePin(Middleware mw, BspDependency solution) {
		boolean result = false;
		switch (solution.getBspIpName()) {
			case "GPIO":
				String pinName = solution.getSolution();
				Pin pin = searchPin(pinName);
				boolean isSharable = solution.canShareResource();
				if (pin != null &&
						((pin.getIPOwner() == null) ||
								(mw.getContextAllowed().getContextsContainingIP().contains(pin.getContextOwner())) )) {
					pin.setIPOwner(mw);
					result = true;
				}
				if (isSharable) {
					addShareablePin(pinName, mw.getInstanceName());
					result = true;
				}
				break;
			default:
				result = true;
				break;
		}
		return result;
	}

    /**
     * Removes this middleware from the share registry first, so isFreePin then reflects only other
     * sharers. Returns false when the pin is missing or owned by another middleware. Example: PB0
     * is shared by MW1 and MW2 and owned by MW2; freePin for MW2 leaves [MW1] in the registry and
     * keeps MW2 as owner, returning true.
     */
    private boolean freePin(Middleware mw, BspDependency bsp) {
        boolean result = false;
        switch (bsp.getBspIpName()) {
            case "GPIO":
                String pinName = bsp.getSolution();
                Pin pin = searchPin(pinName);
                boolean isSharable = bsp.canShareResource();
                removeShareablePin(pinName, mw.getInstanceName());
                if (pin != null &&
                    ((pin.getIPOwner() == null)
                     ||(pin.getIPOwner() == mw))) {
                    if (isSharable && !isFreePin(pinName)) {
                        result = true;
                    } else {
                        pin.setIPOwner(null);
                        result = true;
                    }
                } else {
                    result = false;
                }
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Adds the middleware to the pin's sharer list without duplicates, creating the list on first
     * use.
     */
    private void addShareablePin(String pinName, String middleWareName) {
        if (sharablePin.containsKey(pinName) ) {
            List<String> owner = sharablePin.get(pinName);
            if (!owner.contains(middleWareName)) {
                owner.add(middleWareName);
            }
        } else {
            List<String> owner = new ArrayList<>();
            owner.add(middleWareName);
            sharablePin.put(pinName, owner);
        }
    }

    /**
     * Drops the middleware from the pin's sharer list and deletes the key once no sharer remains.
     */
    private void removeShareablePin(String pinName, String middleWareName) {
        if (sharablePin.containsKey(pinName) ) {
            List<String> pinOwners = sharablePin.get(pinName);
            if (pinOwners.contains(middleWareName)) {
                pinOwners.remove(middleWareName);
            }
            if (pinOwners.isEmpty()) {
                sharablePin.remove(pinName);
            }
        }
    }

    /**
     * A pin counts as free only when no middleware is registered as sharing it; ownership is not
     * considered.
     */
    private boolean isFreePin(String pinName) {
        boolean result = false;
        if (!sharablePin.containsKey(pinName) ) {
            result = true;
        }
        return result;
    }

    /**
     * Considers ADC IPs whose name contains the BSP IP name and modes whose name fully matches the
     * BSP mode regex. Example: mode "IN3" on ADC1 gives type "ADC1:IN" and resource "ADC1:IN3",
     * while another mode "M" gives type "ADC1:M" with resource "ADC1". A resource is offered only
     * if the IP is in the middleware's context, used, and has the mode set.
     */
    private void findSolutionsForAdc(Middleware middleware, BspDependency bspDep,
            Map<String, List<Resource>> solutions) {
        ContextAllowed mwContextAllowed = middleware.getContextAllowed();
        Pattern modePattern = Pattern.compile(bspDep.getBspIpModeName());
        for (IP ip : mcu.getListOfIP()) {
            if (ip.isADC() && ip.getName().contains(bspDep.getBspIpName())) {
                for (Mode mode : ip.getAvailableModes()) {
                    String modeName = mode.getName();
                    if (modePattern.matcher(modeName).matches()) {
                        boolean internalMode = modeName.startsWith(ADC_INPUT_CHANNEL_PREFIX);
                        String solutionType = ip.getName() + ":" + (modeName.startsWith(ADC_INPUT_CHANNEL_PREFIX) ? ADC_INPUT_CHANNEL_PREFIX : modeName);
                        // The type key is created before the context and usage checks, so unusable
                        // types still appear with empty lists.
                        if (!solutions.containsKey(solutionType)) {
                            solutions.put(solutionType, new ArrayList<>());
                        }
                        if (mwContextAllowed.sameContext(ip)) {
                            if (ip.isUsed() && mode.isSet()) {
                                if (internalMode) {
                                    addResourceToSolutionMap(solutionType,
                                                             createResourceItem(middleware, bspDep, ip.getInstanceName() + ":" + modeName),
                                                             solutions);
                                } else {
                                    addResourceToSolutionMap(solutionType,
                                                             createResourceItem(middleware, bspDep, ip.getInstanceName()),
                                                             solutions);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both the IP name and the mode user name must fully match the BSP regexes. For example, TIM1
     * and TIM3 both offering mode "PWM" land in the single type "TIM:PWM", each contributing its
     * own instance as a resource.
     */
    private void findSolutionsForIp(Middleware middleware, BspDependency bspDep,
            Map<String, List<Resource>> solutions) {
        Pattern ipPattern = Pattern.compile(bspDep.getBspIpName());
        Pattern modePattern = Pattern.compile(bspDep.getBspIpModeName());
        boolean isSecureProject = CodeGenerator.isSecureProject();
        ContextAllowed mwContextAllowed = middleware.getContextAllowed();

        for (IP ip : mcu.getListOfIP()) {
            String ipName = ip.getName();
            if (ipPattern.matcher(ipName).matches()) {
                for (Mode mode : ip.getAllModes()) {
                    String modeName = mode.getUserName();
                    if (modePattern.matcher(modeName).matches()) {
                        String solutionType = (ipName.startsWith(TIM_PREFIX)?TIM_PREFIX:ipName) + ":" + modeName;
                        if (!solutions.containsKey(solutionType)) {
                            solutions.put(solutionType, new ArrayList<Resource>());
                        }
                        
                        /* The IP is offered to the user if it is used, its mode is set, it is not already
                         * used by another API of this middleware, and it is either in the same context
                         * or can be shared with the middleware.
                         */
                        if ((mwContextAllowed.sameContext(ip)
                            || resourceCanBeShared(middleware, bspDep, isSecureProject))
                            && ip.isUsed()
                            && mode.isSet()) {
                            // An instance already chosen by a different API of the same middleware
                            // is not offered again.
                            if (!resourceIsAlreadyUsed(middleware, bspDep, ip)) {
                                addResourceToSolutionMap(solutionType,
                                                         createResourceItem(middleware, bspDep, ip.getInstanceName()),
                                                         solutions);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sharing is never allowed in a secure project. Otherwise the dependency must allow sharing
     * and its own current solution must pass the sharing check against existing assignments; the
     * candidate IP is not part of this test.
     */
    private boolean resourceCanBeShared(Middleware middleware, BspDependency bspSolution, boolean isSecureProject) {
        return !isSecureProject && bspSolution.canShareResource()
                             && resourceCanBeShared(middleware, bspSolution, bspSolution.getSolution());
    }

    /**
     * Returns true only when the middleware has registered solutions, the resource passes the
     * sharing check, and a registered solution with a different API already names this instance. A
     * resource that fails the sharing check is reported as not used here.
     */
    private boolean resourceIsAlreadyUsed(Middleware middleware, BspDependency bspDep, IP resource) {
        boolean resourceAlreadyUsed = false;
        List<BspDependency> mwBspSolutions = registeredBspSolutions.get(middleware);
        if (mwBspSolutions != null && resourceCanBeShared(middleware, bspDep, resource.getInstanceName())) {
            for (BspDependency mwBspSolution : mwBspSolutions) {
                // the resource is already selected by a solution of another API
                if (mwBspSolution.getSolution().contentEquals(resource.getInstanceName())
                    && !mwBspSolution.isSameApi(bspDep)) {
                    resourceAlreadyUsed = true;
                    break;
                }
            }
        }
        return resourceAlreadyUsed;
    }

    /**
     * Creates the list for a solution type on first use and appends the resource.
     */
    private void addResourceToSolutionMap(String solutionType, Resource solution,
            Map<String, List<Resource>> solutions) {
        List<Resource> ipModeSolutions;
        if (solutions.containsKey(solutionType)) {
            ipModeSolutions = solutions.get(solutionType);
        } else {
            ipModeSolutions = new ArrayList<>();
            solutions.put(solutionType, ipModeSolutions);
        }
        ipModeSolutions.add(solution);
    }

    /**
     * Helper method to create resource items for any BspDependency supported by
     * the BspModel class.
     * 
     * @param middleware
     *            Middleware that requested the resource. Must not be null
     * @param bspDep
     *            BSP requesting the resource. Must not be null.
     * @param name
     *            resource to use
     * @param comment
     *            comment attached to the resource item
     * @return a new Resource object
     */
    private ResourceItem createResourceItem(Middleware middleware,
            BspDependency bspDep, String name, String comment) {
        // Shared items list every current user, and reserved items name at most one occupant. A
        // resource with no assignment passes the sharing test, so it becomes a shared item with an
        // empty user list.
        ResourceItem item;
        if (resourceCanBeShared(middleware, bspDep, name)) {
            item = createSharedResourceItem(middleware, name);
        } else {
            item = createReservedResourceItem(middleware, bspDep, name);
        }
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Create ressource " + name);
        item.setComment(comment);
        return item;
    }

    /**
     * True when the resource is unassigned or has an empty list; otherwise every existing
     * assignment must allow sharing with the requester, and the first refusal ends the scan.
     */
    private boolean resourceCanBeShared(Middleware requester, BspDependency requesterBsp,
            String requestedResource) {
        boolean canBeShared = true;
        if (assignedSolutionsByResource.containsKey(requestedResource)) {
            List<AssignedSolution> solutions = assignedSolutionsByResource.get(requestedResource);
            int numberOfSolutions = solutions.size();
            if (numberOfSolutions > 0) {
                for (AssignedSolution solution : solutions) {
                    BspDependency bspDep = solution.getBspDep();
                    Middleware owner = solution.getMiddleware();
                    if (!ownerAndRequesterAllowSharing(owner, bspDep, requester, requesterBsp)) {
                        canBeShared = false;
                        break;
                    }
                }
            }
        }
        return canBeShared;
    }

    /**
     * Both BSPs must allow sharing. When the two middleware are in different contexts, both must
     * also allow cross-context bus I/O sharing, or the result goes back to false.
     */
    private boolean ownerAndRequesterAllowSharing(Middleware owner, BspDependency ownerBsp,
            Middleware requester, BspDependency requesterBsp) {
        boolean allowed = false;

        if (ownerBsp.canShareResource() && requesterBsp.canShareResource()) {
            allowed = true;
            // if on the same context, sharing can happen.
            if (!owner.getContextAllowed().sameContext(requester)) {
                // if different contexts, need bus allowed to be shared between contexts on each side
                if (!owner.allowCrossContextBusIoSharing()
                    || !requester.allowCrossContextBusIoSharing()) {
                    allowed = false;
                }
            }  
        }
        return allowed;
    }

    /**
     * Users of this middleware are listed by BSP name alone, others with a prefix; e.g. I2C1 used
     * by this middleware's BUS and by MW2's SENSOR gives ["BUS", "MW2:SENSOR"].
     */
    private ResourceItem createSharedResourceItem(Middleware middleware,
            String name) {
        List<String> users = new ArrayList<>();
        if (assignedSolutionsByResource.containsKey(name)) {
            String currentMwName = middleware.getInstanceName();
            for (AssignedSolution solution : assignedSolutionsByResource.get(name)) {
                String mwName = solution.getMiddleware().getInstanceName();
                if (mwName.equals(currentMwName)) {
                    users.add(solution.getBspDep().getBspName());
                } else {
                    users.add(mwName + ":" + solution.getBspDep().getBspName());
                }
            }
        }
        return new ResourceItem(name, users);
    }

    /**
     * 
     * @param middleware
     * @param bspDep
     * @param name
     * @return resource item for the given name; if the resource is occupied,
     *         it tells who is using it
     */
    private ResourceItem createReservedResourceItem(Middleware middleware,
            BspDependency bspDep, String name) {
        // Looks only at the first assignment of the resource. Another middleware is reported by
        // instance name, another BSP of the same middleware by BSP name. The same BSP or no
        // assignment gives an item with no occupant.
        ResourceItem item;
        if (assignedSolutionsByResource.containsKey(name)) {
            AssignedSolution solution = assignedSolutionsByResource.get(name).get(0);
            Middleware owner = solution.getMiddleware();
            if (!owner.equals(middleware)) {
                item = new ResourceItem(name, owner.getInstanceName());
            } else {
                String bspOwnerName = solution.getBspDep().getBspName();
                if (!bspOwnerName.equals(bspDep.getBspName())) {
                    item = new ResourceItem(name, bspOwnerName);
                } else {
                    item = new ResourceItem(name);
                }
            }
        } else {
            item = new ResourceItem(name);
        }
        return item;
    }

    private ResourceItem createResourceItem(Middleware middleware,
            BspDependency bspDep, String name) {
        // Used wherever no pin label applies, so the item's comment is null.
        return createResourceItem(middleware, bspDep, name, null);
    }

    private BspDependency findKnownSolutionForBspDependency(Middleware middleware, BspDependency bspDep,
            Map<String, BspDependency> iocConfigs) {
        // Finds the saved IOC entry for this BSP. If it no longer fits the current hardware state,
        // the entry is removed from the middleware, its assignment is dropped from the registry
        // and both indexes, and the middleware is queued for EventMcuSetBSP in update(); null is
        // returned so the dependency shows no known solution.
        BspDependency matchingIocConfig = findMatchingSolution(bspDep, iocConfigs);
        String searchedBspName = bspDep.getBspName();

        if ((matchingIocConfig != null) && !checkSolutionAvailability(middleware, matchingIocConfig)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Solution no longer available  for "+searchedBspName+": "+
                        matchingIocConfig.getBspInstanceName());
            }
            middleware.removeBspConfig(searchedBspName,
                                       matchingIocConfig.getBspIpModeName(),
                                       matchingIocConfig.getBspIpName());
            if (registeredBspSolutions.containsKey(middleware)) {
                AssignedSolution removedSolution = assignedSolutionsByBsp.remove(middleware.getInstanceName()+":"+searchedBspName);
                if (removedSolution != null) {
                    registeredBspSolutions.get(middleware).remove(removedSolution.getBspDep());
                    assignedSolutionsByResource.remove(removedSolution.getSelection());
                    automaticallyModifiedMiddlewareResources.add(middleware.getInstanceName());
                } else {
                    LOGGER.warn("Failed to remove unavailable solution for "+searchedBspName);
                }
            }
            matchingIocConfig = null;
        }
        return matchingIocConfig;
    }

    /**
     * Matches by BSP name. A component driver entry is accepted as is; any other entry is accepted
     * when its instance name is empty or still fits the dependency's IP and mode on the current
     * MCU. The instance name must be non-null.
     */
    private BspDependency findMatchingSolution(BspDependency bspDep, Map<String, BspDependency> iocConfigs) {
        BspDependency matchingIocConfig = null;
        String searchedBspName = bspDep.getBspName();
        if (iocConfigs.containsKey(searchedBspName)) {
            BspDependency solution = iocConfigs.get(searchedBspName);
            String selectedInstance = solution.getBspInstanceName();
            if (bspDep.getApi().contentEquals("BSP_COMPONENT_DRIVER")) {
                    matchingIocConfig = solution;
            } else {
                if (selectedInstance.isEmpty() || solutionMatchesBspDependency(selectedInstance, bspDep)) {
                    matchingIocConfig = solution;
                }
            }
        }
        return matchingIocConfig;
    }
    
    /**
     * Checks a saved solution against the current MCU: for GPIO the pin must be mapped as GPIO or
     * EXTI with a mode containing the BSP mode. For ADC and other IPs, the named instance's IP
     * name must match the BSP IP regex and some mode user name must match the BSP mode regex.
     */
    private boolean solutionMatchesBspDependency(String solution, BspDependency bspDep) {
        boolean match = false;
        // just fix the gpio pin that was configured for the mx<->mw communication
        if ("GPIO".equals(bspDep.getBspIpName())) {
            Pin pin = mcu.getPin(solution);
            if (pin != null) {
                match = ( pin.isMappedWithGPIO() || pin.isMappedWithEXTI()) && pin.GetCurrentSignalIOMode().contains(bspDep.getBspIpModeName());
            }
        } else if ("ADC".equals(bspDep.getBspIpName())) {
            // The solution is first tried as a whole ADC instance name; if that instance exists
            // and its name matches, the loop result is returned at once.
            IP ipAdc = mcu.getIP(solution);
            if (ipAdc != null && Pattern.matches(bspDep.getBspIpName(), ipAdc.getName())) {
                Pattern modePattern = Pattern.compile(bspDep.getBspIpModeName());
                for(Mode mode : ipAdc.getAllModes()) {
                    String modeName = mode.getUserName();
                    if (modePattern.matcher(modeName).matches()) {
                        match = true;
                        break;
                    }
                }
                return match;
            }

            // solution is an ADC channel, for instance ADC3:IN2
            if (solution.contains(ADC_INPUT_CHANNEL_PREFIX)) {
                // Otherwise the part before the first colon is the instance, e.g. "ADC3:IN2" gives
                // "ADC3", and the same mode test runs on that IP.
                String s[] = solution.split(":");
                String ipInstance = s[0];
                ipAdc = mcu.getIP(ipInstance);
                if (ipAdc != null && Pattern.matches(bspDep.getBspIpName(), ipAdc.getName())) {
                    Pattern modePattern = Pattern.compile(bspDep.getBspIpModeName());
                    for(Mode mode : ipAdc.getAllModes()) {
                        String modeName = mode.getUserName();
                        if (modePattern.matcher(modeName).matches()) {
                            match = true;
                            break;
                        }
                    }
                }
            }

        } else {
            IP ip = mcu.getIP(solution);
            if (ip != null && Pattern.matches(bspDep.getBspIpName(), ip.getName())) {
                Pattern modePattern = Pattern.compile(bspDep.getBspIpModeName());
                for(Mode mode : ip.getAllModes()) {
                    String modeName = mode.getUserName();
                    if (modePattern.matcher(modeName).matches()) {
                        match = true;
                        break;
                    }
                }
            }
        }

        return match;
    }
    
    /**
     * Component drivers are always available. A GPIO pin must exist, be owned by this middleware,
     * and have no context or an allowed one. An IP instance or ADC channel must be in context or
     * shareable, used, have a set mode matching the BSP mode, and not be taken by another API of
     * the same middleware.
     */
    private boolean checkSolutionAvailability(Middleware middleware, BspDependency solution) {
        boolean available = false;
        if ("BSP_COMPONENT_DRIVER".equals(solution.getApi())) {
            // for non physical dependencies, there cannot be any conflict
            available = true;
        } else {
            // Only check physical devices
            if ("GPIO".equals(solution.getBspIpName())) {
                Pin pin = mcu.getPin(solution.getSolution());
                if (pin != null) {
                    IP owner = pin.getIPOwner();
                    Context context = pin.getAssignedContext();
                    available = (owner == middleware)
                            && ((context == null) || middleware.getContextAllowed().getContextsContainingIP().contains(context));
                }
            } else if ("ADC".equals(solution.getBspIpName())) {
                IP ipAdc = mcu.getIP(solution.getSolution());
                if (ipAdc != null) {
                    Mode mode = getIpMode(ipAdc, solution);
                    if (mode != null) {
                        available = (middleware.getContextAllowed().sameContext(ipAdc) || resourceCanBeShared(middleware, solution, CodeGenerator.isSecureProject()))
                                && ipAdc.isUsed() && mode.isSet()
                                && !resourceIsAlreadyUsed(middleware, solution, ipAdc);
                    }
                } else {
                    // When the saved solution is an ADC channel such as "ADC3:IN2", the lookup
                    // falls back to the instance before the colon.
                    if (solution.getSolution().contains(ADC_INPUT_CHANNEL_PREFIX)) {
                        String s[] = solution.getSolution().split(":");
                        String ipInstance = s[0];
                        ipAdc = mcu.getIP(ipInstance);
                        if (ipAdc != null) {
                            Mode mode = getIpMode(ipAdc, solution);
                            if (mode != null) {
                                available = (middleware.getContextAllowed().sameContext(ipAdc) || resourceCanBeShared(middleware, solution, CodeGenerator.isSecureProject()))
                                        && ipAdc.isUsed() && mode.isSet()
                                        && !resourceIsAlreadyUsed(middleware, solution, ipAdc);
                            }
                        }
                    }
                }
            } else {
                IP ip = mcu.getIP(solution.getSolution());
                if (ip != null) {
                    Mode mode = getIpMode(ip, solution);
                    if (mode != null) {
                        available = (middleware.getContextAllowed().sameContext(ip) || resourceCanBeShared(middleware, solution, CodeGenerator.isSecureProject()))
                                && ip.isUsed() && mode.isSet()
                                && !resourceIsAlreadyUsed(middleware, solution, ip);
                    }
                }
            }
        }
        return available;
    }

    /**
     * Returns the first mode whose user name matches the BSP mode regex and that is set; null when
     * the IP name does not match the BSP IP regex or no such mode is set.
     */
    private static Mode getIpMode(IP ip, BspDependency bspDep) {
        String ipName = ip.getName();
        Pattern ipPattern = Pattern.compile(bspDep.getBspIpName());
        Pattern modePattern = Pattern.compile(bspDep.getBspIpModeName());
        Mode searchedMode = null;
        if (ipPattern.matcher(ipName).matches()) {
            for (Mode mode : ip.getAllModes()) {
                String modeName = mode.getUserName();
                if (modePattern.matcher(modeName).matches()) {
                    if (mode.isSet()) {
                        searchedMode = mode;
                        break;
                    }
                }
            }
        }
        return searchedMode;
    }

    /**
     * Find BSP solution parts in the middleware
     */
    private List<ReadOnlyBspDependency> findBspDependenciesInMiddleware(Middleware middleware, String bspName, String bspModeName) {
        // getDependencies also refreshes this middleware's registry, and the scan covers the lists
        // of all middleware in the returned map. The mode is matched by suffix, e.g. "Output"
        // matches "GPIO_Output".
        Map<Middleware, List<ReadOnlyBspDependency>> bspMap = getDependencies(middleware);
        List<ReadOnlyBspDependency> bspDepsFound = new ArrayList<>();
        for (List<ReadOnlyBspDependency> bspDepList : bspMap.values()) {
            for (ReadOnlyBspDependency roBspDep : bspDepList) {
                if (roBspDep.getBspName().equals(bspName) && roBspDep.getBspIpModeName().endsWith(bspModeName)) {
                    bspDepsFound.add(roBspDep);
                }
            }
        }
        return bspDepsFound;
    }

    /**
     * Returns the first resource with that exact name that is free or shared, or null.
     */
    private Resource findSolutionInBspDependency(ReadOnlyBspDependency bspDep, String solutionName) {
        for (Resource possibleSolution : bspDep.getSolutions()) {
            if (possibleSolution.getName().equals(solutionName)) {
                if (!possibleSolution.isUsed() || possibleSolution.isShared()) {
                    return possibleSolution;
                }
            }
        }
        return null;
    }

    /**
     * Only the first registered solution with this BSP name is removed. The break is needed
     * because removing from the list inside the for-each loop would make the next iteration throw
     * ConcurrentModificationException.
     */
    private void removeSolutionInternally(Middleware middleware, String bspName, String userSolution) {
        List<BspDependency> existingSolutions = getRegisteredBspSolutions(middleware);
        for (BspDependency bspDep : existingSolutions) {
            if (bspDep.getBspName().equals(bspName)) {
                existingSolutions.remove(bspDep);
                freeBsp(middleware, bspDep, userSolution);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Solution removed for " + bspName);
                }
                break;
            }
        }
    }

    /**
     * The BSP configuration is removed from the middleware even when the pin could not be freed;
     * the failure is only logged.
     */
    private void freeBsp(Middleware middleware, BspDependency bsp, String userSolution) {
        if (!freePin(middleware, bsp)) {
            LOGGER.error("Cannor Free the Pin for : " 
        + bsp.getBspName() 
        + " IPName : "  + bsp.getBspIpName()
        + " IPMode : "  + bsp.getBspIpModeName() 
        + " PINName : " + bsp.getSolution());
        }
        middleware.removeBspConfig(bsp.getBspName(),
            bsp.getBspIpModeName(),
            bsp.getBspIpName());
    }

    /**
     * Observers get UPDATE_RESOURCES and the system event carries the middleware instance name.
     */
    private void notifyObserversMcuAndSystem(Middleware middleware, String bspName) {
        notifyObserver(BspModelNotification.UPDATE_RESOURCES);
        MxSystem.MxFirePropertyChange("EventMcuSetBSP", middleware.getInstanceName(), "new");
    }

    /**
     * Scans the peripheral's user DMA requests for "RX" and "TX" substrings. "TX_RX" needs both,
     * and an unknown instance gives false. Example: only "USART2_RX" present gives true for "RX"
     * and false for "TX_RX".
     */
    private boolean verifyDmaConfig(String dmaRequest, String ipInstance) {
        boolean dmaConfigured = false;
        boolean rx = false;
        boolean tx = false;
        IP ip = mcu.getIP(ipInstance);

        if (ip != null) {
            IDMAService dma = ip.getDMAService(ip.getInstanceName());
            List<UserDMARequest> dmaRequests = dma.getUserPeripheralRequests(ipInstance);
            for (UserDMARequest userDMARequest : dmaRequests) {
                if (userDMARequest.getName().contains("RX")) {
                    rx = true;
                }    
                if (userDMARequest.getName().contains("TX")) {
                    tx = true;
                }
            }
         
            dmaConfigured = ("RX".equals(dmaRequest) && rx) ||
                            ("TX".equals(dmaRequest) && tx) ||
                            ("TX_RX".equals(dmaRequest) && tx && rx);
        }
        
        return dmaConfigured;
    }

    /**
     * 
     * Updates the DMA status of the BSP dependencies that must be configured with a DMA
     */
    public void checkDmaConfigurations() {
        // Observers are notified only when at least one dependency requires a DMA.
        Map<ReadOnlyBspDependency, String> map = dmaMustBeConfigured();
        if (!map.isEmpty()) {
            dmaConfigHasChanged(map);
        }
    }

    /**
     * 
     * Verify is the bsp must be configured with a DMA
     * return a Map with the bsp of the middleware and its userSolution (mcu features)
     */
    private Map<ReadOnlyBspDependency, String> dmaMustBeConfigured() {
        // Collects across every middleware each dependency needing a DMA, mapped to the instance
        // the user selected for it.
        Map<ReadOnlyBspDependency, String> map = new HashMap<>();
        for (Map.Entry<Middleware, List<ReadOnlyBspDependency>> entry : bspDepMap.entrySet()) {
            for (ReadOnlyBspDependency bsp : entry.getValue()) {
                if (bsp.dmaMustBeConfigured()) {
                    map.put(bsp, bsp.getUserSolution());
                }
            }
        }
        return map;
    }

    /**
     * Every flag is refreshed first, then a single UPDATE_DEPENDENCIES notification follows.
     */
    private void dmaConfigHasChanged(Map<ReadOnlyBspDependency, String> map) {
        for (Map.Entry<ReadOnlyBspDependency, String> entry : map.entrySet()) {
            ReadOnlyBspDependency bsp = entry.getKey();
            bsp.setDmaConfigured(verifyDmaConfig(bsp.getDmaRequest(), entry.getValue()));
        }
        notifyObserver(BspModelNotification.UPDATE_DEPENDENCIES);
    }

    /**
     * A pinout-only change is announced as a resource update, any other change as a dependency
     * update.
     */
    public void mcuConfigHasChanged(boolean pinoutOnly) {
        update();
        if (pinoutOnly) {
            notifyObserver(BspModelNotification.UPDATE_RESOURCES);
        } else {
            notifyObserver(BspModelNotification.UPDATE_DEPENDENCIES);
        }
    }

    /**
     * Replaces this middleware's entry using its own parser, so the BSP conditions see the
     * middleware's current settings.
     */
    public void resetMiddlewareBspDependencies(Middleware middleware) {    	
        List<ReadOnlyBspDependency> mwBspDeps = getMiddlewareBspDependencies(middleware, middleware.parser);
        bspDepMap.put(middleware, mwBspDeps);
    }

    /**
     * The given middleware must have an up to date BSP configuration.
     * 
     * @param middleware
     *            Middleware for which BSP resources will be updated in system
     */
    @Override
    public Map<Middleware, List<ReadOnlyBspDependency>> getDependencies(Middleware middleware) {
        // Besides returning the shared map for all middleware, this overwrites the registry of the
        // given middleware with its current BSP configuration values; callers index the result by
        // middleware.
        List<BspDependency> currentBspSolutions = getRegisteredBspSolutions(middleware);
        currentBspSolutions.clear();
        currentBspSolutions.addAll(middleware.getBspConfig().values());
        return bspDepMap;
    }

    @Override
    /**
     * The PropertyChange event is used to update the mw view when an external mx system event is fired.
     */
    public void propertyChange(PropertyChangeEvent event) {
        String eventName = event.getPropertyName();
        if (eventName.equals("EventMxSystemCloseProject")) {
            clearAllData();
        } else if (eventName.equals("EventMxSystemChangeProject")) {
            update();
        }
    }

    /**
     * @param middleware
     *            Middleware owner of the BSP dependency
     * @param bspName
     * @param bspModeName
     * @param solutionName
     */
    @Override
    public boolean applySolution(Middleware middleware, String bspName, String bspModeName, String solutionName) {
        // Tries dependencies in the order found and applies the first one offering a free or
        // shared resource with the requested name; false means nothing matched and nothing
        // changed.
        List<ReadOnlyBspDependency> bspDepsFound = findBspDependenciesInMiddleware(middleware, bspName, bspModeName);
        Resource resourceSolutionFound = null;
        if (!bspDepsFound.isEmpty()) {
            for (ReadOnlyBspDependency bspDep : bspDepsFound) {
                resourceSolutionFound = findSolutionInBspDependency(bspDep, solutionName);
                // if a solution is found, register it in the middleware
                if (resourceSolutionFound != null) {
                    applySolution(middleware, bspDep, resourceSolutionFound);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param middleware
     *            Middleware owner of the BSP dependency
     * @param bsp
     *            BSP dependency to modiy
     * @param resourceSolution
     *            resource item solution
     */
    @Override
    public void applySolution(Middleware middleware, ReadOnlyBspDependency bsp, Resource resourceSolution) {
        // The previous solution of this BSP is unregistered and its pin freed before the new one
        // is reserved, so re-selecting a pin the BSP already held can succeed. The new solution is
        // registered before the reservation. When reservation fails, update() still runs but no
        // notification follows; when addBspConfig fails, observers are notified without an update.
        List<BspDependency> existingSolutions = getRegisteredBspSolutions(middleware);

        // remove the solution previously registered for this BSP
        removeSolutionInternally(middleware, bsp.getBspName(), bsp.getUserSolution());

        // create assigned solution iocConfig
        BspDependency newSolution = bsp.duplicate();
        String solutionName = resourceSolution.getName();
        newSolution.setSolution(solutionName);
        existingSolutions.add(newSolution);

        // The DMA flag is set on the read-only dependency using the newly chosen instance.
        if (bsp.dmaMustBeConfigured()) {
            bsp.setDmaConfigured(verifyDmaConfig(bsp.getDmaRequest(), solutionName));
        }

        if (reservePin(middleware, newSolution)) {
            // update bspDep solution and bspDep map
            if (addBspConfig(middleware, newSolution)) {
                update();
            }
            // update dependency and mcu
            notifyObserversMcuAndSystem(middleware, bsp.getBspName());
        } else {
            update();
        }
    }

    /**
     * Removes the solution of the given BSP dependency.
     * 
     * @param bsp
     *            BSP to remove
     */
    @Override
    public void removeSolution(Middleware middleware, ReadOnlyBspDependency bsp) {
        // Unregisters and frees the BSP, then rebuilds so that pin reservation and the indexes
        // reflect the removal before observers are told.
        removeSolutionInternally(middleware, bsp.getBspName(), bsp.getUserSolution());
        update(); // update again to allow reservedPin, addressUniquecheck and
                  // dependencyChecker
        // update dependencies and mcu
        notifyObserversMcuAndSystem(middleware, bsp.getBspName());
    }

    @Override
    public void removeSolution(Middleware middleware, String bspName) {
        // No panel may have filled the registry of this middleware yet
        getDependencies(middleware);
        removeSolutionInternally(middleware, bspName, null);
        update(); // update again to allow reservedPin, addressUniquecheck and
                  // dependencyChecker
        // update dependencies and mcu
        notifyObserversMcuAndSystem(middleware, bspName);
    }

    /**
     * Resets the BSP dependency configuration of the given middleware to the
     * default values.
     * 
     * @param middleware
     *            Middleware to reset
     */
    @Override
    public void restoreDefaults(Middleware middleware) {    	
        // After the middleware resets its BSP dependencies, the model is rebuilt, observers get
        // UPDATE_DEPENDENCIES and the system event is fired.
        middleware.resetBspDependency();
        update();
        
        notifyObserver(BspModelNotification.UPDATE_DEPENDENCIES);
        
        MxSystem.MxFirePropertyChange("EventMcuSetBSP", middleware.getInstanceName(), "new");
        
    }

    /**
     * 
     * @param middleware
     *            Owner of the BSP to find
     * @param bspName
     *            Name of the BSP
     * @param bspSolutionType
     *            Type BSP dependency solution to find. Can be null.
     * @return BSP dependency solution instance that matches the given
     *         parameters, or null if no BSP dependency is found
     */
    @Override
    public ReadOnlyBspDependency getBspSolutions(Middleware middleware, String bspName, String bspSolutionType) {
        // Returns the first entry of that BSP that bspHasTheSolution accepts, otherwise null.
        Map<Middleware, List<ReadOnlyBspDependency>> bspDeps = getDependencies(middleware);
        ReadOnlyBspDependency solution = null;
        if (bspDeps.containsKey(middleware)) {
            for (ReadOnlyBspDependency roBsp : bspDeps.get(middleware)) {
                if (roBsp.getBspName().equals(bspName)) {
                    if (bspHasTheSolution(bspSolutionType, roBsp)) {
                        solution = roBsp;
                        break;
                    }
                }
            }
        }
        return solution;
    }

    /**
     * With no requested type, any entry that has a user or ST solution qualifies; otherwise the
     * type must equal the entry's string form.
     */
    private boolean bspHasTheSolution(String bspSolutionType, ReadOnlyBspDependency roBsp) {
        if (bspSolutionType == null) {
            return roBsp.hasUserSolution() || roBsp.hasStSolution();
        } else {
            return bspSolutionType.equals(roBsp.toString());
        }
    }

     /**
      * Only entries with a user solution hold a pin, and each is freed through the IOC
      * configuration it carries.
      */
     private void removeOwner(Middleware owner, List<ReadOnlyBspDependency> ownerBspList) {
    	for (ReadOnlyBspDependency bsp : ownerBspList) {
    		if (bsp.hasUserSolution()) {    			
    			freePin(owner, bsp.getIocConfig());
    		}
    	}
    }
    
    /**
     * Remove resources/pins used the given removed BSP dependencies.
     *
     * @param owner The middleware that owns the given infromation
     * @param removedBsps List of removed BSP dependencies
     */
    public void removeOwner(Middleware owner, Collection<BspDependency> removedBsps) {
        // Every given dependency is freed, whether or not it has a solution.
        for (BspDependency bsp : removedBsps) {
            freePin(owner, bsp);
        }
    }

    /**
     * Built from the assigned-solution index, so it reflects the last update(); the order follows
     * HashMap iteration.
     */
    public List<String> getListOfConfiguredBsp(Middleware mw) {
    	List<String> configuredBspList = new ArrayList<>();
        for(AssignedSolution solution: assignedSolutionsByBsp.values()) {
        	if (solution.getMiddleware().equals(mw)) {
        		configuredBspList.add(solution.getBspDep().getBspName());
        	}
        }
    	return configuredBspList;
    }

    /**
     * A middleware is treated as part of a removed pack when its instance name is in the list. Its
     * pins are freed, but its entry stays in bspDepMap until the next update.
     */
    public List<Middleware> removePacks(List<String> removedPackNames) {
        List<Middleware> removedMw = new ArrayList<>(removedPackNames.size());
        for (Map.Entry<Middleware, List<ReadOnlyBspDependency>> entry : bspDepMap.entrySet()) {
            Middleware owner = entry.getKey();
            if (removedPackNames.contains(owner.getInstanceName())) {
                removedMw.add(owner);
                removeOwner(owner, entry.getValue());
            }
        }
        return removedMw;
    }

    @Override
    public Map<String, Object> getStatus() {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<Middleware, List<ReadOnlyBspDependency>> entry : bspDepMap.entrySet()) {
            String mwName = entry.getKey().getInstanceName();
            List<Object> mwBspList = new ArrayList<>();
            map.put(mwName, mwBspList);
            for (ReadOnlyBspDependency bsp : entry.getValue()) {
                Map<String, Object> bspMap = new HashMap<>();
                mwBspList.add(bspMap);
                bspMap.put("name", bsp.getBspName());
                bspMap.put("type", bsp.getBspIpName());
                bspMap.put("mode", bsp.getBspIpModeName());
                bspMap.put("api", bsp.getApi());
                bspMap.put("selected", bsp.getUserSolution());
                List<String> possibleSolutions = new ArrayList<>();
                bspMap.put("possible", possibleSolutions);
                for (Resource possibleSolution : bsp.getSolutions()) {
                    possibleSolutions.add(possibleSolution.getName());
                }
            }
        }
        return map;
    }
}
