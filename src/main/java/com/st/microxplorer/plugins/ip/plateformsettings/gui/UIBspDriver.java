/*
 * Builds the Swing panel where the user reviews one middleware's BSP dependencies and picks
 * solutions. The constructor groups the controller's dependencies by group name and then by BSP
 * name. It lays out one titled grid per group with one UIBspDriverRow per BSP name. If any
 * dependency offers an ST solution, it asks once per middleware whether to keep the ST defaults,
 * then preselects solutions accordingly. Model notifications either refresh the rows' resource
 * lists or rebuild the whole layout, and a RESTORE action is forwarded to the controller.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.gui;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.AbstractController;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModelNotification;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Observer;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * UI that shows the different BSP elements associated to a target selection
 */
public class UIBspDriver extends JPanel implements ActionListener, Observer, ActionDoneListener {

    private static final Logger LOGGER = LogManager.getLogger(UIBspDriver.class);
    private static final long serialVersionUID = 1L;

    /**
     * Header cells get horizontal padding of 10, labels get no horizontal padding, and input
     * widgets get 5 on every side.
     */
    private static final Insets HEADER_INSETS = new Insets(5, 10, 5, 10);
    private static final Insets LABEL_INSETS = new Insets(5, 0, 5, 0);
    private static final Insets USER_INPUT_INSETS = new Insets(5, 5, 5, 5);

    private static final int FIRST_CELL_X = 0;
    private static final int FIRST_CELL_Y = 0;
    private static final int ONE_CELL_HEIGHT = 1;
    private static final int ONE_CELL_WIDTH = 1;

    private static final String BSP_GROUP = "BSP";
    private static final String LABEL_PLATFORM_PROPOSAL = "Platform proposal";

    /**
     * Ordinals are grid columns: NAME 0, IP 1, DMA 2, SOLUTION 3, API 4; the header has no DMA
     * label, so that column holds only row content.
     */
    private enum BspColumn {
        NAME, IP, DMA, SOLUTION, API
    }

    private transient Middleware middleware;
    private transient AbstractController controller;
    /**
     * Set during organiseData once any dependency reports an ST solution and never reset, even
     * when the layout is rebuilt.
     */
    private boolean hasStSolution = false;
    private boolean useStSolution = false;

    /**
     * Rows are keyed by BSP name across all groups. A name present in two groups keeps only the
     * row created last, and only rows in this map are refreshed by update and
     * selectKnownSolutions.
     */
    private transient Map<String, UIBspDriverRow> bspRows = new HashMap<>();
    private final JPanel mainPanel;

    public UIBspDriver(Window parent, Middleware middleware, AbstractController controller) {
        this.middleware = middleware;
        this.controller = controller;

        setLayout(new BorderLayout());
        setVisible(true);

        mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(BorderFactory.createTitledBorder(LABEL_PLATFORM_PROPOSAL));
        mainPanel.setBackground(STGraphicChart.WhiteBG.getColor());

        // createPanels must run before the hasStSolution check below, because organiseData is what
        // sets that flag.
        createPanels();

        STScrollPane scrollPane = new STScrollPane(mainPanel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane, BorderLayout.CENTER);

        if (hasStSolution) {
            // The dialog appears only the first time for a middleware, because the answer is
            // stored in the controller and reused by later panels. Closing the dialog counts as
            // No, since only YES_OPTION stores true.
            if (!controller.hasKeepStSolution(middleware)) {
                int result = JOptionPane.showConfirmDialog(this,
                        "Click Yes to use STMicroelectronics platform default settings.\nClick No to customize the platform settings.",
                        null, JOptionPane.YES_NO_OPTION);
                controller.keepStSolution(middleware, (result == JOptionPane.YES_OPTION));
            }
            // When no dependency has an ST solution this stays false, so the rows are preselected
            // with false.
            useStSolution = controller.keepStSolution(middleware);
        }

        // Runs last so rows are preselected with the final useStSolution value.
        selectKnownSolutions();
    }

    private void selectKnownSolutions() {
        for (UIBspDriverRow row : bspRows.values()) {
            row.selectSolution(useStSolution);
        }
    }

    /**
     * Builds a map from group name to BSP name to dependency list, using only this middleware's
     * entries; a null or empty group name falls under BSP. For example, dependencies (G, LED), (G,
     * LED) and (null, BUTTON) give G with LED holding two entries, and BSP with BUTTON holding
     * one.
     */
    private Map<String, Map<String, List<ReadOnlyBspDependency>>> organiseData(
        Map<Middleware, List<ReadOnlyBspDependency>> bspDeps) {
        Map<String, Map<String, List<ReadOnlyBspDependency>>> data =
                new HashMap<>();
        List<ReadOnlyBspDependency> mwBspDeps = bspDeps.get(middleware);
        if (mwBspDeps != null) {
            for (ReadOnlyBspDependency bspDep : mwBspDeps) {
                String group = bspDep.getGroupName();
                if (group == null || group.isEmpty()) {
                    group = BSP_GROUP;
                }
                Map<String, List<ReadOnlyBspDependency>> groupBspDeps = data
                        .get(group);
                if (groupBspDeps == null) {
                    groupBspDeps = new HashMap<String, List<ReadOnlyBspDependency>>();
                    data.put(group, groupBspDeps);
                }
                List<ReadOnlyBspDependency> groupBspDepsByName = groupBspDeps
                        .get(bspDep.getBspName());
                if (groupBspDepsByName == null) {
                    groupBspDepsByName = new ArrayList<>();
                    groupBspDeps.put(bspDep.getBspName(), groupBspDepsByName);
                }
                groupBspDepsByName.add(bspDep);
                hasStSolution |= bspDep.hasStSolution();
            }
        }
        return data;
    }

    private void createPanels() {
        Map<String, Map<String, List<ReadOnlyBspDependency>>> dataTree = organiseData(
                controller.getDependencies(middleware));

        // Clears the previous panels and rows so a rebuild after UPDATE_DEPENDENCIES does not
        // duplicate them.
        mainPanel.removeAll();
        bspRows.clear();
        // With no dependencies for this middleware, a single message replaces the grid.
        if (dataTree.isEmpty()) {
            mainPanel.add(new JLabel("Nothing to configure for this selection of components."));
        } else {
            for (Map.Entry<String, Map<String, List<ReadOnlyBspDependency>>> panelEntry : dataTree
                    .entrySet()) {
                createPanel(panelEntry.getKey(), panelEntry.getValue());
            }
        }
    }

    /**
     * Each group gets a titled outer panel with its grid pinned to the NORTH side, so the rows
     * stay at the top instead of spreading over extra height.
     */
    private void createPanel(String group, Map<String, List<ReadOnlyBspDependency>> bspDeps) {
        JPanel outerPanel = new JPanel(new BorderLayout());
        JPanel innerPanel = new JPanel(new GridBagLayout());

        outerPanel.setBorder(BorderFactory.createTitledBorder(group));
        outerPanel.setBackground(STGraphicChart.WhiteBG.getColor());

        innerPanel.setVisible(true);
        innerPanel.setBackground(STGraphicChart.WhiteBG.getColor());

        // One constraints object is shared by initLayout and createRows, so the rows continue from
        // the header's gridy of 0.
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 1;
        gbc.weightx = 1;

        initLayout(innerPanel, gbc);
        createRows(bspDeps, innerPanel, gbc);

        outerPanel.add(innerPanel, BorderLayout.NORTH);
        mainPanel.add(outerPanel);
    }

    private void initLayout(JPanel panel, GridBagConstraints gbc) {
        JLabel bspName;
        JLabel bspApi;
        JLabel bspIp;
        JLabel solution;
        Font localFont;

        bspName = new JLabel("Name");
        bspName.setToolTipText("The Board Support Identifier");
        localFont = bspName.getFont();
        localFont = localFont.deriveFont(localFont.getStyle() | Font.BOLD);
        bspName.setFont(localFont);

        bspApi = new JLabel("BSP API");
        bspApi.setToolTipText("The BSP API supported By CubeMX");
        bspApi.setFont(localFont);

        bspIp = new JLabel("IPs or Components");
        bspIp.setToolTipText("The Peripherals or Components driver supported for this project or this board");
        bspIp.setFont(localFont);

        solution = new JLabel("Found Solutions");
        solution.setToolTipText("The solution found with the current IO settings on the MCU");
        solution.setFont(localFont);

        gbc.gridx = FIRST_CELL_X;
        gbc.gridy = FIRST_CELL_Y;
        gbc.gridheight = ONE_CELL_HEIGHT;
        gbc.gridwidth = ONE_CELL_WIDTH;
        gbc.anchor = GridBagConstraints.BELOW_BASELINE_LEADING;
        gbc.insets = HEADER_INSETS;
        gbc.weightx = 0;
        gbc.weighty = 0.2;

        gbc.gridx = BspColumn.NAME.ordinal();
        panel.add(bspName, gbc);

        gbc.weightx = 0;
        gbc.insets = HEADER_INSETS;
        gbc.gridx = BspColumn.API.ordinal();
        panel.add(bspApi, gbc);

        gbc.weightx = 1;
        gbc.insets = HEADER_INSETS;
        gbc.gridx = BspColumn.IP.ordinal();
        panel.add(bspIp, gbc);

        gbc.weightx = 1;
        gbc.insets = HEADER_INSETS;
        gbc.gridx = BspColumn.SOLUTION.ordinal();
        panel.add(solution, gbc);
        gbc.gridwidth = ONE_CELL_WIDTH;
        gbc.weightx = 0;
        gbc.weighty = 0;
    }

    private void createRows(Map<String, List<ReadOnlyBspDependency>> data, JPanel panel,
            GridBagConstraints gbc) {
        gbc.anchor = GridBagConstraints.BASELINE_LEADING;
        // Rows fill their cells horizontally, unlike the headers, which keep fill NONE.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0;
        for (Map.Entry<String, List<ReadOnlyBspDependency>> entry : data.entrySet()) {
            // Each row receives every dependency sharing one BSP name in this group and builds its
            // own labels and combo boxes.
            UIBspDriverRow row = new UIBspDriverRow(middleware, entry.getValue(), controller);

            bspRows.put(entry.getKey(), row);
            // Incrementing before placing puts the first row at gridy 1, just under the header,
            // and each later row one below.
            gbc.gridy++;
            gbc.insets = LABEL_INSETS;
            gbc.gridx = BspColumn.NAME.ordinal();
            panel.add(row.getBspNameLabel(), gbc);

            gbc.gridx = BspColumn.API.ordinal();
            panel.add(row.getBspApiLabel(), gbc);

            gbc.insets = USER_INPUT_INSETS;
            gbc.gridx = BspColumn.IP.ordinal();
            panel.add(row.getBspComponentComboBox(), gbc);

            gbc.gridx = BspColumn.DMA.ordinal();
            panel.add(row.getBspDmaConfigLabel(), gbc);

            gbc.gridx = BspColumn.SOLUTION.ordinal();
            panel.add(row.getBspSolutionComboBox(), gbc);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Preferred size follows the minimum size, so enclosing layouts size this panel to its
        // smallest layout; setPreferredSize below ignores its argument.
        return getMinimumSize();
    }

    @Override
    public void setPreferredSize(Dimension dimension) {
        // preferred size always follows the minimum size
    }

    @Override
    public void update(BspModelNotification id) {
        switch (id) {
            // Resource changes only refresh the combo boxes of the existing rows, without
            // rebuilding the layout.
            case UPDATE_RESOURCES:
                for (Map.Entry<String, UIBspDriverRow> entry : bspRows.entrySet()) {
                    entry.getValue().updateResourceComboBox();
                }
                break;
            case UPDATE_DEPENDENCIES:
                // New dependencies rebuild every panel and row, then preselection is reapplied
                // with the useStSolution decided in the constructor, so the user is not asked
                // again.
                createPanels();
                selectKnownSolutions();
                break;
            default:
                break;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // nothing to do
    }

    @Override
    public JPanel getView() {
        return this;
    }

    @Override
    public void done(Object action, Object argument) {
        // Only RESTORE is acted on, by restoring the model's defaults for this middleware; other
        // actions are just logged at debug level.
        if (action.equals(ActionDoneListener.RESTORE)) {
            controller.restoreDefaults(middleware);
        } else {
            LOGGER.debug("Not implemented: " + action.toString());
        }
    }

    @Override
    public void done(Object action, Object firstArgument, Object secondArgument) {
        // nothing to do
    }
}
