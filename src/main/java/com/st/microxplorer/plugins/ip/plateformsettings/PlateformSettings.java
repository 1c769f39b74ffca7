package com.st.microxplorer.plugins.ip.plateformsettings;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.McuChangeEvents;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.BspController;
import com.st.microxplorer.plugins.ip.plateformsettings.gui.PlatformSettingsCli;
import com.st.microxplorer.plugins.ip.plateformsettings.gui.UIBspDriver;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModel;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Observer;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Plateform Settings.
 *
 */

// TODO scan if ip.getInstance() != null and the name corresponds to a bsp
// middleware
// TODO if BSP middleware : no stackUp update. Only scan to see if we have to
// force BSP middleware Inclusion and remove previous forced
// TODO for each ip not included into a BSP middleware, scan the BSP middleware
// to see if one of them can be added automatically.
// If more than one, add the first.
// TODO manage pinout change here and change number of elements in
// BspMiddleware panel

public final class PlateformSettings extends IPUIPlugin
        implements CommonComponentProvider, PropertyChangeListener, McuChangeEvents, GuiChangeEvents, ActionDoneListener {
    private static final Logger LOGGER = LogManager.getLogger(PlateformSettings.class);
    /**
     * param manager used to get configuration state of this plugin.
     */
    private ParamManager paramManager;
    /**
     * configuration model
     */
    private BspModel model;
    /**
     * configuration controller
     */
    private BspController controller;
    /**
     * configuration view. Maps each Middleware to its presentation panel.
     */
    private Map<Middleware, UIBspDriver> views;
    /**
     * platform settings main panel.
     */
    // TODO replace by UIBspConfiguration
    private JPanel mainPanel = null;

    /**
     * Constructor.
     */
    public PlateformSettings() {
        // Registering here means MxSystem events reach propertyChange from construction on. The
        // project-change event is what later registers this object as the "Platform" common
        // component provider.
        MxSystem.getMxSystem().addPropertyChangeListener(this);
        model = new BspModel();
        // The controller wraps this same model, so the CLI observer and every panel built in
        // getCommonComponent act on one shared BspModel.
        controller = new BspController(model);
        views = new HashMap<>();
        // TODO will have to anounce the configuration has been loaded
        model.addObserver(new PlatformSettingsCli(controller));
    }

    /**
     * Gets the IP from the host, and the param manager of that IP.
     */
    @Override
    public void setIP(IP ip) {
        super.setIP(ip);
        paramManager = new ParamManager(ip);
    }

    @Override
    public Component getUI() {
        // This plugin has no standalone UI. Its panels are served per middleware through
        // getCommonComponent.
        return null;

    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onEnablePlugin() {
        pluginEnabled = true;
        onEnable();
    }

    @Override
    public Component getCommonComponent(IP ip) {
        // Only a Middleware that still has a BSP dependency to set gets a panel; any other IP gets
        // null. The panel is cached per middleware and added as a model observer only when first
        // built, so repeated calls add no duplicate observers.
        UIBspDriver view = null;
        try {
            if ((ip instanceof Middleware) && ip.hasBspDependencyToSet()) {
                final Middleware mw = (Middleware) ip;
                if (views.containsKey(mw)) {
                    view = views.get(mw);
                } else {
                    view = new UIBspDriver(getParent(), mw, controller);
                    // Pinning the minimum size to the preferred size stops the layout from
                    // shrinking the panel below what its content asks for.
                    view.setMinimumSize(view.getPreferredSize());
                    /*
                     * TODO : check if it is a good practice in MVC to add a the
                     * configuration model as an observer of the UI model
                     */
                    model.addObserver(view);
                    views.put(mw, view);
                }
            }
        } catch (Exception e) {
            // The error is logged, not rethrown, so the caller gets whatever view was found before
            // the failure, possibly null.
            LOGGER.error("Cannot get component for IP " + ip.getInstanceName() + ": " + e.getMessage());
        }

        return view;
    }

    @Override
    public Component getCommonComponentPropertyChangeFirer(IP ip) {
        return mainPanel;
    }

    @Override
    public ActionDoneListener getActionDoneListener() {
        return this;
    }

    @Override
    public void setSpecificCodeInput() {

    }

    /**
     * The raw state from the param manager is kept unless it contains CONFIGURED and the IP also
     * reports its BSP as configured; then it becomes exactly "CONFIGURED". It is written back in
     * either case.
     */
    @Override
    public void setConfigurationState() {
        paramManager.setConfigurationState();
        mState = paramManager.getConfigurationState();
        // TODO manage multiple directory solution
        if (mState.contains("CONFIGURED")) {
            // Check if configuration is not LOADED ONLY and user did not change
            // something outside of the UI.
            if (ip.isBspConfigured()) {
                mState = "CONFIGURED";
            }
        }

        // TODO set additional sources if copied from ST Directory
        // TODO set min stack in the list for HSEM
        // TODO Force Set MiddleWares

        paramManager.setConfigurationState(mState);
    }

    @Override
    public String getCommonComponentState(IP ip) {
        // Derived only from the IP's BSP flag, not from the param manager, so it can differ from
        // the state set in setConfigurationState.
        String state = "NOT_CONFIGURED";
        if (ip.isBspConfigured()) {
            state = "CONFIGURED";
        }
        LOGGER.debug(ip.getInstanceName() + " " + state);
        return state;
    }

    @Override
    public void setSaveData(boolean save, IP ip) {
        // TODO set configuration not loaded only but also save it
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
     * )
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        final Object oldObj = e.getOldValue();
        final Object newObj = e.getNewValue();
        final Mcu mcu = MxSystem.getMxMcu();
        String ipName = null;
        // The old value names the IP either as a String or as a list whose first element is used.
        // An empty list or any other type leaves ipName null, and the handlers that need a name
        // then do nothing.
        if (oldObj instanceof String) {
            ipName = (String) oldObj;
        } else if (oldObj instanceof ArrayList<?>) {
            @SuppressWarnings("unchecked")
            ArrayList<String> s = (ArrayList<String>) oldObj;

            if (!s.isEmpty()) {
                ipName = s.get(0);
            }
        }
        Middleware mw = null;

        final Object source = e.getSource();
        String property = e.getPropertyName();
        // Events are dispatched on their source first, so a property name is acted on only when
        // fired by the expected source.
        if (source instanceof Mcu) {
            switch (property) {
            case "EventMcuChangeServiceOrMiddleware":
                // oldObj = Ip instance. if ip instance is not a middleware
                // -> no change.
                if (oldObj instanceof String) {
                    String periphInstance = (String) oldObj;
                    if (checkMiddleWareChange(periphInstance)) {
                        model.mcuConfigHasChanged(false);
                    }
                }
                break;
            /*
             * Happens each time something changes on the stackUp. But only
             * mode and pin context changes through IP requiring BSP parameters
             * must be managed.
             ***/
            case "EventMcuChangeMode":
                // The old value may hold several instance names separated by commas, e.g. "A,B"
                // gives two checks. Names the MCU does not know are skipped. The model is notified
                // afterwards even when none matched.
                if (oldObj instanceof String) {
                    String periphInstance = (String) oldObj;
                    String[] elements = periphInstance.split(",");
                    if (elements.length > 0) {
                        for (int i = 0; i < elements.length; i++) {
                            IP ip = mcu.getIP(elements[i]);
                            if (ip != null) {
                                checkIpChange(ip, elements[i]);
                            }
                        }
                    }
                }
                model.mcuConfigHasChanged(false);
                break;
            // Pin context, context, pinout and pin label changes pass true to mcuConfigHasChanged.
            // Mode, service, parameter and third-party changes pass false.
            case "EventMcuChangePinContext":
                model.mcuConfigHasChanged(true);
                break;
            case "EventMcuContextChange":
                model.mcuConfigHasChanged(true);
                break;
            case "EventMcuSetIPParameter":
                if (ipName != null) {
                    final IP ip = mcu.getIP(ipName);
                    if (ip instanceof Middleware) {
                        mw = (Middleware) ip;
                        // The dependency check is switched on only while the model refreshes and
                        // is switched off right after. Keep this bracketing order.
                        mw.checkBspDependency(true);
                        model.mcuConfigHasChanged(false);
                        mw.checkBspDependency(false);
                    }
                }
                break;
            case "EventMcuSetThirdPartyParameter":
                if (ipName != null) {
                    final IP ip = mcu.getIP(ipName);
                    if (ip instanceof Middleware) {
                        mw = (Middleware) ip;
                        mw.checkBspDependency(true);
                        model.mcuConfigHasChanged(false);
                        mw.checkBspDependency(false);
                    }
                }
                break;
            case "EventMcuPinoutChange":
                // A missing or non-String value becomes an empty string. An empty old value makes
                // checkPinChange skip every comparison.
                String oldPinConfig = "";
                String newPinConfig = "";
                if (oldObj instanceof String) {
                    oldPinConfig = (String) oldObj;
                }
                if (newObj instanceof String) {
                    newPinConfig = (String) newObj;
                }
                // Removed pins are handled before the model refresh, so middlewares that lost a
                // BSP pin are already reset when observers update.
                checkPinChange(oldPinConfig, newPinConfig);
                model.mcuConfigHasChanged(true);
                break;
            /**
             * Rechecks the DMA configurations when a DMA IP request changes.
             */
            case "EventMcuChangeDmaRequest":
                if (ipName != null) {
                    // The match ignores case, so any IP name containing "dma" triggers the
                    // recheck.
                    if (ipName.toLowerCase().contains("dma")) {
                        model.checkDmaConfigurations();
                    }
                }
                break;
            case "EventMcuSetPinLabel":
                model.mcuConfigHasChanged(true);
                break;
            default:
                break;
            }
        } else if (source instanceof MxSystem) {
            switch (property) {
            case "EventMxSystemChangeProject":
                // Registration as the "Platform" provider happens on each project change, not in
                // the constructor.
                CommonComponent.addProvider("Platform", this);
                break;
            case "EventMxSystemCloseProject":
                // TODO cleaning components
                views.clear();
                break;
            case "EventMcuRemoveThirdParty":
                // For this event the new value is cast, unchecked, to a list of pack names. Each
                // removed middleware's view is detached from the model and dropped from the cache,
                // so it stops receiving updates.
                @SuppressWarnings("unchecked")
                final List<String> removedPackNames = (List<String>) newObj;
                // Remove views of the removed packs from the model
                final List<Middleware> removedPackList = model.removePacks(removedPackNames);
                if (!removedPackList.isEmpty()) {
                    for (final Middleware removedMw : removedPackList) {
                        if (views.containsKey(removedMw)) {
                            final Observer observer = views.get(removedMw);
                            model.removeObserver(observer);
                            views.remove(removedMw);
                        }
                    }
                }
                model.mcuConfigHasChanged(false);
                break;
            case "EventMcuAddThirdParty":
                model.mcuConfigHasChanged(false);
                break;
            // DMA configurations are rechecked once a configuration has finished loading.
            case "EventGuiEndLoadConfig":
                model.checkDmaConfigurations();
                break;
            default:
                break;
            }
        }

    }

    @Override
    public boolean isCommonComponentSupported(IP ip) {
        return ip.hasBspDependencyToSet();
    }

    /**
     * Checks the pin signals that disappeared from the pin configuration
     * against the middleware BSP dependencies.
     *
     * @param oldPinConfig
     * @param newPinConfig
     */
    private boolean checkPinChange(String oldPinConfig, String newPinConfig) {
        boolean bRes = false;

        String[] oldValue = oldPinConfig.split(",");
        String[] newValue = newPinConfig.split(",");
        final int oldValueSize = oldValue.length;
        final int newValueSize = newValue.length;
        // Entries are compared by exact string match. Each old entry missing from the new list is
        // parsed and checked against the middlewares.
        if (!oldPinConfig.isEmpty()) {

            for (int i = 0; i < oldValue.length; i++) {
                // index reaches newValue.length only when no new entry matched.
                int index = 0;
                String s = oldValue[i];
                for (int j = 0; j < newValue.length; j++) {
                    if (s.contentEquals(newValue[j])) {
                        break;
                    }
                    index++;
                }
                // means that the pin was not found in the new pin
                // configuration
                if (index == newValue.length) {
                    String oldIpName = extractIpName(oldValue[i]);
                    String oldIpMode = extractIpMode(oldValue[i]);
                    String oldIpInstance = extractIpInstance(oldValue[i]);
                    String newIpName = null;
                    String newIpMode = null;
                    String newIpInstance = null;

                    // TODO : manage multiple pin signals removed when for
                    // example gpio enabled
                    // means that there is still a signal on this pin.
                    if (oldValueSize == newValueSize) {
                        // The new signal is taken from the same position only when both lists have
                        // the same length; otherwise the new name, mode and instance stay null.
                        newIpName = extractIpName(newValue[i]);
                        newIpMode = extractIpMode(newValue[i]);
                        newIpInstance = extractIpInstance(newValue[i]);
                    }
                    bRes = isMiddleWarePinConfigValid(oldIpName, oldIpMode, oldIpInstance, newIpName, newIpMode,
                            newIpInstance);
                }
            }
        }
        return bRes;
    }

    /**
     * Method called to check a change in a IP.
     */
    private boolean checkIpChange(IP ip, String ipInstance) {
        // With no modes set, the check runs once with an empty mode. Otherwise it runs once per
        // mode, and the result of the last call is returned.
        boolean result = false;
        String ipMode = "";
        String ipName = ip.getName();
        List<Mode> ipModes = ip.getModesSet();
        if (ipModes.isEmpty()) {
            result = isMiddleWareModeConfigValid(ipName, ipMode, ipInstance);
        } else {
            for (Mode mode : ipModes) {
                result = isMiddleWareModeConfigValid(ipName, mode.getName(), ipInstance);
            }
        }
        if (ip instanceof Middleware) {
            checkMiddleWareChange(ipInstance);
        }
        return result;
    }

    /**
     * Method called to check a IP of Middleware type configuration change.
     */
    private boolean checkMiddleWareChange(String ipInstance) {
        // True only when the name resolves to a Middleware on the current MCU. An unknown name
        // gives false.
        boolean result = false;
        final Mcu mcu = MxSystem.getMxMcu();
        final IP ip = mcu.getIP(ipInstance);
        // If provided Ip is a middleware
        if (ip instanceof Middleware) {
            // TODO remove previous forced bsp middleware
            // TODO force set firmware solution if middleWare has one
            // TODO add middleWare to BspMiddWareComponent in post mainCallBack
            result = true;
        }
        return result;
    }

    /**
     * Check if Bsp components ips can keep their bsp status.
     * 
     * @param oldIpName, IP name before pin context the removal of the pin
     *                       context change.
     * @param oldIpMode, Mode set to the pin before the pin context change.
     * @param oldIpInstance, Instance name corresponding to the configuring IP
     *                           at current instant.
     * @param newIpName, IP name before pin context the application of the pin
     *                       context change.
     * @param newIpMode, Mode set to the pin after the pin context change.
     * @param newIpInstance, Instance name corresponding to the configuring IP
     *                           at current instant.
     * @return true if it found a middleware whose status should be changed and
     *         the status did actually changed
     */
    private boolean isMiddleWarePinConfigValid(String oldIpName, String oldIpMode, String oldIpInstance,
            String newIpName, String newIpMode, String newIpInstance) {
        // Middlewares are scanned in MCU list order, and the scan stops at the first one whose pin
        // check returns 2. That one has the pin removed from its BSP config.
        int bspIpStatus = -1;
        final Mcu mcu = MxSystem.getMxMcu();
        Middleware mw = null;
        List<IP> ips = mcu.getListOfIP();
        for (IP ip : ips) {
            if (!(ip instanceof Middleware)) {
                continue;
            }
            mw = (Middleware) ip;
            bspIpStatus = mw.checkPinForBsp(oldIpName, oldIpMode, oldIpInstance);
            if (bspIpStatus == 2) {
                mw.removeIpIntoBspConfig(oldIpName, oldIpMode, oldIpInstance);
                break;
            }
        }
        // When no middleware returned 2, the last one scanned and its status are passed on; that
        // status cannot equal 2, so nothing is reset. With no middlewares, mw stays null and
        // nothing is reset.
        return updateMiddlewareStatusUponStatus(mw, oldIpName, oldIpMode, oldIpInstance, bspIpStatus, 2);

    }

    /**
     * Check if Bsp components ips can keep their bsp status
     * 
     * @param ipName, Ip name corresponding to the configuring IP before the mode
     *                    change process
     * @param ipMode, old Mode set to the IP before the mode change process
     * @param ipInstance, Instance name corresponding to the configuring IP
     * @return true if it found a middleware whose status should be changed and
     *         the status did actually changed
     */
    private boolean isMiddleWareModeConfigValid(String ipName, String ipMode, String ipInstance) {
        // The scan stops at the first middleware whose mode check returns 1 or 0. On 0 the mode is
        // also removed from that middleware's BSP config.
        int bspIpStatus = -1;
        final Mcu mcu = MxSystem.getMxMcu();
        Middleware mw = null;
        for (IP ip : mcu.getListOfIP()) {
            // Only middlewares are checked
            if (!(ip instanceof Middleware)) {
                continue;
            }
            mw = (Middleware) ip;
            bspIpStatus = mw.checkModeForBsp(ipName, ipMode, ipInstance);
            // Since 0 is the failing status passed below, a reset happens only when the scan
            // stopped on a 0.
            if (bspIpStatus == 1) {
                break;
            } else if (bspIpStatus == 0) {
                // If the mode change removed a connection to the middleware
                // then remove it from the configuration
                mw.removeModeIntoBspConfig(ipName, ipMode, ipInstance);
                break;
            }

        }

        // TODO change set IP status
        return updateMiddlewareStatusUponStatus(mw, ipName, ipMode, ipInstance, bspIpStatus, 0);
    }

    /**
     * check the status of a given middle and update it if the IP correctly
     * follows.
     * 
     * @param middleware, Middleware whose status has to be checked.
     * @param ipName, IP name corresponding to the IP that changed.
     * @param ipMode, IP Mode that changed.
     * @param ipInstance, Instance name corrresponding to the IP name that
     *                        changed.
     * @param status, status corresponding to the dependency between the
     *                    previous information and the middleware which has to
     *                    be checked.
     * @param failingStatus, status corresponding to a failing situation.
     * @return true if we effectively changed the status of the middleware.
     *         Else returns false.
     */
    private boolean updateMiddlewareStatusUponStatus(Middleware middleware, String ipName, String ipMode,
            String ipInstance, int status, int failingStatus) {
        // A middleware is reset only when it is in use and its status equals the failing value.
        // Its BSP dependencies are cleared in the model before it is marked not configured.
        boolean result = false;
        // TODO remove observer to update list if the middle was available and
        // now the change makes it unavailable.
        if ((model != null) && (middleware != null) && middleware.isUsed() && (status == failingStatus)) {
            model.resetMiddlewareBspDependencies(middleware);
            middleware.setConfigured(false);
            result = true;
        }
        return result;
    }

    /**
     * Extracts the IP name from a pin signal, "GPIO" by default.
     *
     * @param s
     */
    private String extractIpName(String s) {
        // For "X:Y_Z" the name is Y. Without a ':' the name defaults to GPIO.
        String ipName = "GPIO";

        String[] s1 = s.split(":");
        if (s1.length > 1) {
            String[] s2 = s1[1].split("_");
            ipName = s2[0];
        }

        return ipName;
    }

    /**
     * Extracts the IP mode from a pin signal, "Input" by default.
     *
     * @param s
     */
    private String extractIpMode(String s) {
        // For "X:Y_Z" the mode is Z. "X:Y", or any entry without a ':', gives Input.
        String ipMode = "Input";
        String[] s1 = s.split(":");
        if (s1.length > 1) {
            String[] s2 = s1[1].split("_");
            if (s2.length > 1) {
                ipMode = s2[1];
            }
        }
        return ipMode;
    }

    /**
     * Extracts the IP instance from a pin signal.
     *
     * @param s
     */
    private String extractIpInstance(String s) {
        String ipInstance;
        String[] s1 = s.split(":");
        // Everything before the first ':' is the instance, e.g. X for "X:Y_Z". Without a ':' the
        // whole entry is returned.
        ipInstance = s1[0];
        return ipInstance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void done(Object action, Object ip) {

        // The action goes only to the panel cached for this IP. Actions for IPs without a panel
        // are ignored.
        if (views.containsKey(ip)) {
            views.get(ip).done(action, ip);
        }
    }

    @Override
    public void done(Object action, Object ip, Object component) {
        if (views.containsKey(ip)) {
            views.get(ip).done(action, ip, component);
        }
    }

}
