/*
 * Drives the platform-settings plug-in through the host's event bus, its typed command line and
 * its Swing panels, then checks the results in the middleware BSP configs, pin ownership, the JSON
 * printed by "get bsp status" and the panel widgets. Before each test a fresh MCU, a newly enabled
 * plug-in and an open project are set up. Tests then act in one of three ways: firing MCU
 * property-change events, running "set bsp", "unset bsp" or "get bsp status" lines, or selecting
 * items in panel combo boxes. The plug-in's private controller is reached by reflection so tests
 * can call keepStSolution and getDependencies directly.
 */
package com.st.microxplorer.plugins.ip.plateformsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.components.swing.ActionDoneListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.mcu.BspDependency;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.UserDMARequest;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.AbstractController;
import com.st.microxplorer.plugins.ip.plateformsettings.gui.ResourceComboBox;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ResourceItem;
import com.st.microxplorer.util.CommonComponent;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The plug-in as the host example joins it: MCU from stubs/example-mcu.json, plug-in enabled,
 * project-change event fired.
 */
class PlateformSettingsTest {
    /**
     * Rebuilt from the example MCU description before every test, so pins, modes or DMA requests
     * removed by one test are back for the next.
     */
    private Mcu mcu;
    private PlateformSettings plugin;
    /**
     * Taken from the plug-in's private "controller" field in start(); a rename of that field makes
     * every test fail in setup.
     */
    private AbstractController controller;
    /**
     * Old values of the EventMcuSetBSP events heard since setup, in firing order; the tests read
     * them as names of middlewares whose BSP selection changed.
     */
    private final List<String> bspEvents = new ArrayList<>();
    /**
     * Everything run() caught on System.out during the last command; status() parses it as JSON
     * and the usage checks read its start.
     */
    private String out;

    @BeforeEach
    void start() throws Exception {
        // MxSystem is a static singleton, so without this the listeners of the previous test's
        // plug-in would still react to events and act on the previous MCU.
        for (PropertyChangeListener listener : MxSystem.getMxSystem().getPropertyChangeListeners()) {
            MxSystem.getMxSystem().removePropertyChangeListener(listener);
        }
        mcu = new Mcu(new JSONObject(Files.readString(Path.of("stubs/example-mcu.json"))));
        MxSystem.setMxMcu(mcu);
        plugin = new PlateformSettings();
        // The IP must be set before onEnablePlugin; after both calls the plug-in is the "Platform"
        // provider and the bsp commands run, as the first test checks.
        plugin.setIP(mcu.getIP("PlatformSettings"));
        plugin.onEnablePlugin();
        // Added after enabling, so only EventMcuSetBSP events fired from here on are recorded.
        MxSystem.getMxSystem().addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("EventMcuSetBSP")) {
                bspEvents.add((String) e.getOldValue());
            }
        });
        // Opens a project; "get bsp status" lists middlewares only while a project is open, as
        // projectCloseDropsPanels shows by closing it.
        MxSystem.MxFirePropertyChange("EventMxSystemChangeProject", null, "example");
        Field field = PlateformSettings.class.getDeclaredField("controller");
        field.setAccessible(true);
        controller = (AbstractController) field.get(plugin);
        // Turns off keeping the board's solutions for SENSORS so its rows can be changed by the
        // tests; keepsBoardDefaultsWhenChosen turns it back on.
        controller.keepStSolution(mw("SENSORS"), false);
    }

    private Middleware mw(String name) {
        // The cast throws ClassCastException for a non-middleware IP, so tests pass a plain IP
        // such as I2C1 through mcu.getIP instead.
        return (Middleware) mcu.getIP(name);
    }

    private boolean run(String line) {
        // System.out is swapped for the call and put back in finally, so a handler that throws
        // still leaves stdout restored and out filled.
        PrintStream stdout = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            return CommandLineManager.execute(line);
        } finally {
            System.setOut(stdout);
            out = buffer.toString();
        }
    }

    private JSONObject status() {
        // Fails the test if the command fails; its output must be one JSON object keyed by
        // middleware name, each value an array of dependencies with "name", "type", "selected" and
        // "possible".
        assertTrue(run("get bsp status"));
        return new JSONObject(out);
    }

    /**
     * Gives null when the middleware lists no dependency of that name and "" when it is listed
     * with no selection; a middleware absent from status makes getJSONArray throw.
     */
    private String selected(String middleware, String bspName) {
        for (Object bsp : status().getJSONArray(middleware)) {
            if (((JSONObject) bsp).getString("name").equals(bspName)) {
                return ((JSONObject) bsp).getString("selected");
            }
        }
        return null;
    }

    private void fireMcu(String name, Object oldValue, Object newValue) {
        // The MCU is the event source; the EventMcu* events are fired this way, the project and
        // third-party events through MxFirePropertyChange.
        MxSystem.getMxSystem().firePropertyChange(new PropertyChangeEvent(mcu, name, oldValue, newValue));
    }

    /** The cells of a panel row: name, API, solution type, DMA marker, solution. */
    private Component[] row(Component view, String bspName) {
        // Depth-first search for a JLabel whose text equals the dependency name; the row is that
        // label plus its next four siblings, so this needs each row's five cells added one after
        // another to the same container. Gives null when no label matches.
        for (Component c : ((Container) view).getComponents()) {
            if (c instanceof JLabel && bspName.equals(((JLabel) c).getText())) {
                Component[] cells = c.getParent().getComponents();
                // Component does not override equals, so indexOf finds this very label.
                int i = List.of(cells).indexOf(c);
                return new Component[] {cells[i], cells[i + 1], cells[i + 2], cells[i + 3], cells[i + 4]};
            }
            if (c instanceof Container) {
                Component[] found = row(c, bspName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private JComboBox<Object> combo(Component view, String bspName, int cell) {
        // Cell 2 is the solution-type combo and cell 4 the solution combo; a missing row gives a
        // NullPointerException here.
        return (JComboBox<Object>) row(view, bspName)[cell];
    }

    /**
     * Null when the combo offers no resource of that name, which tests use to prove a resource is
     * not offered; every item is cast to Resource, so use it only on solution combos.
     */
    private Resource item(JComboBox<Object> combo, String name) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (((Resource) combo.getItemAt(i)).getName().equals(name)) {
                return (Resource) combo.getItemAt(i);
            }
        }
        return null;
    }

    private boolean hasLabel(Component view, String text) {
        // startsWith, so a label whose text carries more after the given prefix still matches; a
        // JLabel is itself a Container, so its children are searched too.
        if (view instanceof JLabel && ((JLabel) view).getText().startsWith(text)) {
            return true;
        }
        if (view instanceof Container) {
            for (Component c : ((Container) view).getComponents()) {
                if (hasLabel(c, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void registersAsPlatformProviderWithCommands() {
        assertSame(plugin, CommonComponent.getProvider("Platform"));
        assertTrue(run("get bsp status"));
    }

    @Test
    void servesCachedPanelPerMiddleware() {
        Component sensors = plugin.getCommonComponent(mw("SENSORS"));
        assertSame(sensors, plugin.getCommonComponent(mw("SENSORS")));
        for (String bsp : List.of("BUS_IO", "LED", "BUTTON", "VBAT", "MOTION")) {
            assertTrue(hasLabel(sensors, bsp), bsp);
        }
        assertTrue(hasLabel(plugin.getCommonComponent(mw("AUDIO")), "Nothing to configure"));
        assertNull(plugin.getCommonComponent(mw("RTOS")));
        assertNull(plugin.getCommonComponent(mcu.getIP("I2C1")));
    }

    @Test
    void keepsBoardDefaultsWhenChosen() {
        controller.keepStSolution(mw("SENSORS"), true);
        JComboBox<Object> led = combo(plugin.getCommonComponent(mw("SENSORS")), "LED", 4);
        assertEquals("PA5", ((Resource) led.getSelectedItem()).getName());
        assertFalse(led.isEnabled());
    }

    @Test
    void assignsAndClearsSolutionInRow() {
        // Built before the change, so the BACKLIGHT check below covers an already built panel
        // being refreshed.
        Component display = plugin.getCommonComponent(mw("DISPLAY"));
        JComboBox<Object> led = combo(plugin.getCommonComponent(mw("SENSORS")), "LED", 4);
        // Picking PA6 in the panel writes it as the LED solution, makes SENSORS the pin owner,
        // fires EventMcuSetBSP for SENSORS and stops DISPLAY offering PA6.
        led.setSelectedItem(item(led, "PA6"));
        assertEquals("PA6", mw("SENSORS").getBspConfig().get("LED").getSolution());
        assertSame(mw("SENSORS"), mcu.getPin("PA6").getIPOwner());
        assertTrue(bspEvents.contains("SENSORS"));
        assertNull(item(combo(display, "BACKLIGHT", 4), "PA6"));

        // Index 0 is the "Undefined" entry; choosing it removes LED from the config, frees PA6 and
        // leaves "Undefined" shown.
        led.setSelectedIndex(0);
        assertFalse(mw("SENSORS").getBspConfig().containsKey("LED"));
        assertNull(mcu.getPin("PA6").getIPOwner());
        assertEquals("Undefined", ((Resource) led.getSelectedItem()).getName());
    }

    @Test
    void solutionTypeChoiceListsItsResourcesAndDmaMarker() {
        Component sensors = plugin.getCommonComponent(mw("SENSORS"));
        JComboBox<Object> type = combo(sensors, "BUS_IO", 2);
        // Type entries read "IP:Mode" after a leading "Undefined" entry; picking index 2 (SPI)
        // fills the solution combo with SPI instances such as SPI1.
        assertEquals(List.of("Undefined", "I2C:I2C", "SPI:Full_Duplex_Master"),
                List.of(type.getItemAt(0).toString(), type.getItemAt(1).toString(), type.getItemAt(2).toString()));
        type.setSelectedIndex(2);
        assertTrue(item(combo(sensors, "BUS_IO", 4), "SPI1") != null);
        // Cell 3 of LCD_BUS is the DMA marker; its tooltip names the request direction and mode
        // still missing.
        JComponent dma = (JComponent) row(plugin.getCommonComponent(mw("DISPLAY")), "LCD_BUS")[3];
        assertEquals("Required DMA configuration is missing: TX Normal", dma.getToolTipText());
    }

    @Test
    void restoresBoardDefaults() {
        plugin.getCommonComponent(mw("SENSORS"));
        // The panel is built first; after moving LED to PA6, the RESTORE action puts the board pin
        // PA5 back as solution and owner.
        assertTrue(run("set bsp SENSORS LED Output PA6"));
        plugin.getActionDoneListener().done(ActionDoneListener.RESTORE, mw("SENSORS"));
        assertEquals("PA5", mw("SENSORS").getBspConfig().get("LED").getSolution());
        assertSame(mw("SENSORS"), mcu.getPin("PA5").getIPOwner());
    }

    @Test
    void setBspAssignsOfferedSolution() {
        Component sensors = plugin.getCommonComponent(mw("SENSORS"));
        // Arguments are middleware, dependency, mode and resource: "EXTI" for a button pin, "I2C"
        // for an I2C instance, "Full_Duplex_Master" for SPI.
        assertTrue(run("set bsp SENSORS BUTTON EXTI PC13"));
        assertEquals("PC13", selected("SENSORS", "BUTTON"));
        assertSame(mw("SENSORS"), mcu.getPin("PC13").getIPOwner());
        assertTrue(run("set bsp SENSORS BUS_IO I2C I2C1"));
        // The command updates the panel built before it: type "I2C:I2C" and solution I2C1 are
        // shown.
        assertEquals("I2C:I2C", combo(sensors, "BUS_IO", 2).getSelectedItem().toString());
        assertEquals("I2C1", ((Resource) combo(sensors, "BUS_IO", 4).getSelectedItem()).getName());
    }

    @Test
    void unsetBspBeforeAnyPanelWasBuilt() {
        // Works with no panel built yet; LCD_BUS stays listed with an empty selection.
        assertTrue(run("unset bsp DISPLAY LCD_BUS"));
        assertFalse(mw("DISPLAY").getBspConfig().containsKey("LCD_BUS"));
        assertEquals("", selected("DISPLAY", "LCD_BUS"));
    }

    @Test
    void getBspStatusPrintsJson() {
        // "type" is the IP name of the chosen solution and "possible" lists every offered
        // resource.
        JSONObject lcd = status().getJSONArray("DISPLAY").getJSONObject(0);
        assertEquals("LCD_BUS", lcd.getString("name"));
        assertEquals("SPI", lcd.getString("type"));
        assertEquals("SPI1", lcd.getString("selected"));
        assertEquals(List.of("SPI1"), lcd.getJSONArray("possible").toList());
    }

    @Test
    void modeRemovalResetsMiddleware() {
        // With SPI1 left without modes, the mode-change event naming SPI1 drops LCD_BUS from the
        // config and from status, and DISPLAY becomes NOT_CONFIGURED.
        mcu.getIP("SPI1").getAllModes().clear();
        fireMcu("EventMcuChangeMode", "SPI1", null);
        assertFalse(mw("DISPLAY").getBspConfig().containsKey("LCD_BUS"));
        assertEquals("NOT_CONFIGURED", plugin.getCommonComponentState(mw("DISPLAY")));
        assertNull(selected("DISPLAY", "LCD_BUS"));
    }

    @Test
    void pinoutRemovalResetsMiddleware() {
        mcu.getMappedPins().remove(mcu.getPin("PA5"));
        // Old value lists the pin:signal pairs before the change and new value those after, so PA5
        // is the pin that went away.
        fireMcu("EventMcuPinoutChange", "PA5:GPIO_Output,PA6:GPIO_Output", "PA6:GPIO_Output");
        assertFalse(mw("SENSORS").getBspConfig().containsKey("LED"));
        assertEquals("NOT_CONFIGURED", plugin.getCommonComponentState(mw("SENSORS")));
    }

    @Test
    void parameterChangeRefreshesConditionalDependencies() {
        // TEMP_BUS is listed only once I2C2 has a set I2C mode, and a parameter event on SENSORS
        // makes it appear with no selection.
        assertFalse(status().getJSONArray("SENSORS").toString().contains("TEMP_BUS"));
        mcu.getIP("I2C2").getAllModes().add(new Mode(new JSONObject("{\"name\": \"I2C\", \"set\": true}")));
        fireMcu("EventMcuSetIPParameter", "SENSORS", null);
        assertEquals("", selected("SENSORS", "TEMP_BUS"));
    }

    @Test
    void staleSavedSelectionsAreDroppedAndHostTold() {
        assertFalse(mw("SENSORS").getBspConfig().containsKey("BUS_IO"));
        plugin.getCommonComponent(mw("SENSORS"));
        assertTrue(run("set bsp SENSORS BUS_IO I2C I2C1"));
        // Cleared so only events caused by the refresh below are counted: exactly one, for
        // SENSORS, when its now invalid BUS_IO solution is dropped.
        bspEvents.clear();
        mcu.getIP("I2C1").getAllModes().clear();
        fireMcu("EventMcuSetIPParameter", "SENSORS", null);
        assertFalse(mw("SENSORS").getBspConfig().containsKey("BUS_IO"));
        assertEquals(List.of("SENSORS"), bspEvents);
    }

    private boolean dmaConfigured() {
        // Also false when LCD_BUS is not among DISPLAY's dependencies.
        for (ReadOnlyBspDependency bsp : controller.getDependencies(mw("DISPLAY")).get(mw("DISPLAY"))) {
            if (bsp.getBspName().equals("LCD_BUS")) {
                return bsp.isDmaConfigured();
            }
        }
        return false;
    }

    @Test
    void checksDmaOnRequestChangeAndEndOfLoad() {
        mcu.getUserPeripheralRequests("SPI1").add(new UserDMARequest("SPI1_TX"));
        // A request change reported for I2C1 does not re-check LCD_BUS, while one reported for
        // DMA1 does and finds the SPI1_TX request.
        fireMcu("EventMcuChangeDmaRequest", "I2C1", null);
        assertFalse(dmaConfigured());
        fireMcu("EventMcuChangeDmaRequest", "DMA1", null);
        assertTrue(dmaConfigured());
        // remove(int) removes by index, and the end-of-load event re-checks DMA without any
        // request event.
        mcu.getUserPeripheralRequests("SPI1").remove(1);
        MxSystem.MxFirePropertyChange("EventGuiEndLoadConfig", null, "example");
        assertFalse(dmaConfigured());
    }

    @Test
    void thirdPartyPackRemovalAndAddition() {
        Middleware display = mw("DISPLAY");
        Component panel = plugin.getCommonComponent(display);
        // After removal DISPLAY leaves status; once re-added it gets its board solution SPI1 again
        // and a new panel, not the cached one.
        mcu.getListOfIP().remove(display);
        MxSystem.MxFirePropertyChange("EventMcuRemoveThirdParty", null, List.of("DISPLAY"));
        assertFalse(status().has("DISPLAY"));
        mcu.getListOfIP().add(display);
        MxSystem.MxFirePropertyChange("EventMcuAddThirdParty", null, List.of("DISPLAY"));
        assertEquals("SPI1", selected("DISPLAY", "LCD_BUS"));
        assertNotSame(panel, plugin.getCommonComponent(display));
    }

    @Test
    void projectCloseDropsPanels() {
        Component panel = plugin.getCommonComponent(mw("SENSORS"));
        // Closing empties status and discards cached panels, so reopening builds a new SENSORS
        // panel.
        MxSystem.MxFirePropertyChange("EventMxSystemCloseProject", null, null);
        assertTrue(status().isEmpty());
        MxSystem.MxFirePropertyChange("EventMxSystemChangeProject", null, "example");
        assertNotSame(panel, plugin.getCommonComponent(mw("SENSORS")));
    }

    @Test
    void reportsConfigurationState() {
        // States are read after setConfigurationState; AUDIO is supported but NOT_CONFIGURED,
        // while RTOS is unsupported.
        plugin.setConfigurationState();
        assertEquals("CONFIGURED", plugin.getCommonComponentState(mw("SENSORS")));
        assertEquals("NOT_CONFIGURED", plugin.getCommonComponentState(mw("AUDIO")));
        assertTrue(plugin.isCommonComponentSupported(mw("AUDIO")));
        assertFalse(plugin.isCommonComponentSupported(mw("RTOS")));
    }

    @Test
    void exclusiveResourcesAreRefusedAndSharedOnesMarked() {
        Component sensors = plugin.getCommonComponent(mw("SENSORS"));
        combo(sensors, "BUS_IO", 2).setSelectedIndex(2);
        JComboBox<Object> bus = combo(sensors, "BUS_IO", 4);
        Resource spi = item(bus, "SPI1");
        // SPI1 is used exclusively by DISPLAY; picking it in the SENSORS panel or by command
        // leaves BUS_IO unset.
        assertEquals("DISPLAY", spi.getExclusiveUser());
        JList<Object> list = new JList<>();
        // Rendered at index 1 with no selection or focus; the tooltip ends up on the list, not on
        // the returned component.
        bus.getRenderer().getListCellRendererComponent(list, spi, 1, false, false);
        assertEquals("Used by DISPLAY", list.getToolTipText());
        bus.setSelectedItem(spi);
        assertFalse(mw("SENSORS").getBspConfig().containsKey("BUS_IO"));
        assertFalse(run("set bsp SENSORS BUS_IO Full_Duplex_Master SPI1"));

        assertTrue(run("set bsp SENSORS BUS_IO I2C I2C1"));
        JComboBox<Object> touch = combo(plugin.getCommonComponent(mw("DISPLAY")), "TOUCH_BUS", 4);
        Resource i2c = item(touch, "I2C1");
        // Once SENSORS holds I2C1, DISPLAY's TOUCH_BUS sees it as shared, its tooltip names the
        // user as middleware:dependency, and DISPLAY can take it too.
        assertTrue(i2c.isShared());
        touch.getRenderer().getListCellRendererComponent(list, i2c, 1, false, false);
        assertEquals("Can be shared; used by SENSORS:BUS_IO", list.getToolTipText());
        assertTrue(run("set bsp DISPLAY TOUCH_BUS I2C I2C1"));
        assertEquals("I2C1", selected("DISPLAY", "TOUCH_BUS"));

        // A combo built directly for a dependency named LED keeps the selection of the item
        // constructed with "LED" as its second argument.
        ResourceComboBox own = new ResourceComboBox(
                new ReadOnlyBspDependency(new BspDependency("LED", "", "GPIO", "LED"), "GPIO:LED", List.of(), null));
        Resource usedByLed = new ResourceItem("PA5", "LED");
        own.setModel(new DefaultComboBoxModel<>(new Resource[] {new ResourceItem("PA6"), usedByLed}));
        own.setSelectedItem(usedByLed);
        assertSame(usedByLed, own.getSelectedItem());
    }

    @Test
    void commandsRefuseWrongArgumentsAndUnknownNames() {
        // Two arguments instead of four fail and print the usage, as do unknown middleware,
        // dependency or resource names.
        assertFalse(run("set bsp SENSORS LED"));
        assertTrue(out.startsWith("Usage: set bsp <middleware>"));
        assertFalse(run("unset bsp DISPLAY"));
        assertFalse(run("unset bsp NOPE LED"));
        assertFalse(run("set bsp NOPE LED Output PA6"));
        assertFalse(run("set bsp SENSORS NOPE Output PA6"));
        assertFalse(run("set bsp SENSORS LED Output PB8"));
        // Unsetting an unknown dependency of a known middleware succeeds and leaves the other
        // selections as they were.
        assertTrue(run("unset bsp DISPLAY NOPE"));
        assertEquals("SPI1", selected("DISPLAY", "LCD_BUS"));
    }
}
