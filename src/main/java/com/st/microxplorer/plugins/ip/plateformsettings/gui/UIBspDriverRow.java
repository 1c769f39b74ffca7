/*
 * Builds the Swing widgets for one BSP driver row and keeps them in step with the controller. A
 * solution-type combo lists the row's dependencies, and a solution combo lists the resources of
 * the selected type. Picking a type refreshes the DMA status icon and reloads the solution combo.
 * Picking a solution asks the controller to apply it, or to remove it when index 0 is chosen.
 * selectSolution and updateResourceComboBox drive the combos from the model and raise
 * uiUpdateTriggeredByTheModel around their work, so the resulting selection events are not sent
 * back to the controller. lastSolutionType is shared state: the type listener sets it, and removal
 * and refresh read it.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.gui;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.AbstractController;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ReadOnlyBspDependency;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Resource;
import com.st.microxplorer.plugins.ip.plateformsettings.model.ResourceItem;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class UIBspDriverRow {
	
	private static final int ICON_SMALL = STGuiConst.resizeInt(15.0);
	/**
	 * Put at index 0 of a non-empty solution list; its name "Undefined" also equals the id of the
	 * placeholder solution type, which updateResourceComboBox tests for.
	 */
	private static final Resource COMBO_DEFAULT_RESOURCE = new ResourceItem("Undefined");
	/**
	 * Only entry when a type has no solutions; with a single entry the combo is disabled.
	 */
	private static final Resource SOLUTION_COMBO_EMPTY_ITEM = new ResourceItem("No solution");

	private static final String SOLUTION_TYPE_TOOLTIP = "<html>"
			+ "An entry must be selected from the list to access the corresponding solutions."
			+ "<br/>If only one entry is available, it is automatically selected."
			+ "</html>";

	private static final String SOLUTION_TOOLTIP = "<html>"
			+ "Peripherals and GPIOs are proposed in the solution list only when the relevant peripheral mode or a GPIO have been enabled in the pinout & configuration view."
			+ "</html>";

	private Middleware middleware;
	private AbstractController controller;
	private List<ReadOnlyBspDependency> bspDeps;

	private JLabel bspNameLabel = new JLabel();
	private JComboBox<ReadOnlyBspDependency> bspSolutionTypeComboBox = new JComboBox<>();
	private ResourceComboBox bspSolutionComboBox;
	private ActionListener bspSolutionActionListener;
	private JLabel bspApiLabel = new JLabel();
	private JLabel bspDmaConfigLabel = new JLabel();

	private List<JComponent> userInputs = new ArrayList<>();
	/**
	 * The type last selected or, when there are several types, initially the placeholder entry;
	 * null while a single-type row has never had a selection.
	 */
	private ReadOnlyBspDependency lastSolutionType;
	/**
	 * True if any of the row's dependencies has an ST solution; computed once in prepareLists.
	 */
	private boolean hasStSolution = false;
	/**
	 * Mode set by selectSolution that decides whether the stored ST or user solution is
	 * preselected.
	 */
	private boolean useStSolution = false;

	/**
	 * While true, selection events on the solution combo come from model-driven updates and must
	 * not become controller calls.
	 */
	private boolean uiUpdateTriggeredByTheModel = false;

	public UIBspDriverRow(Middleware middleware, List<ReadOnlyBspDependency> bspDeps,
			AbstractController controller) {
		
		this.middleware = middleware;
		this.controller = controller;
		this.bspDeps = bspDeps;
		
		// Label texts come from the first dependency only, so bspDeps must hold at least one
		// entry; an empty list makes get(0) throw IndexOutOfBoundsException.
		ReadOnlyBspDependency firstDep = bspDeps.get(0);

		this.bspNameLabel.setText(firstDep.getBspName());
		this.bspNameLabel.setToolTipText(firstDep.getBspComment());
		this.bspApiLabel.setText(firstDep.getApi());
		
		this.bspSolutionTypeComboBox.setToolTipText(SOLUTION_TYPE_TOOLTIP);
		this.bspSolutionTypeComboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ReadOnlyBspDependency newSelection = (ReadOnlyBspDependency) bspSolutionTypeComboBox
						.getSelectedItem();
				// Remembering the type before reloading lets a later choice of index 0 remove the
				// solution from the type that was showing.
				lastSolutionType = newSelection;
				updateDmaConfigLabel(newSelection);
				updateSolutionComboBox(newSelection);
			}
		});

		this.bspSolutionComboBox = new ResourceComboBox(firstDep);
		this.bspSolutionComboBox.setToolTipText(SOLUTION_TOOLTIP);
		
		userInputs.add(this.bspSolutionTypeComboBox);
		userInputs.add(this.bspSolutionComboBox);

		// Runs before the solution listener is attached, so the initial model setup issues no
		// controller calls.
		prepareLists(bspDeps, firstDep.getBspName());
		
		// when an item is selected, apply or remove the solution

		this.bspSolutionActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (!uiUpdateTriggeredByTheModel) {
					// Index 0 holds either the "Undefined" placeholder or, for a type with no
					// solutions, "No solution"; both lead to removal.
					if (bspSolutionComboBox.getSelectedIndex() > 0) {
						// this is not the "undefined" item
						ReadOnlyBspDependency bspDep = (ReadOnlyBspDependency) bspSolutionTypeComboBox
								.getSelectedItem();
						controller.applySolution(middleware, bspDep, 
								(Resource) bspSolutionComboBox.getSelectedItem());
					}
					else {
						// Undefined item has been chosen
						controller.removeSolution(middleware, lastSolutionType);
					}
				}
			}
		};

		this.bspSolutionComboBox.addActionListener(this.bspSolutionActionListener);
	}

	public JLabel getBspNameLabel() {
		return this.bspNameLabel;
	}

	public JComboBox<ReadOnlyBspDependency> getBspComponentComboBox() {
		return this.bspSolutionTypeComboBox;
	}

	public JComboBox<Resource> getBspSolutionComboBox() {
		return this.bspSolutionComboBox;
	}

	public JLabel getBspApiLabel() {
		return this.bspApiLabel;
	}
	
	/**
	 * Selects the dependency that already carries a stored solution of the requested kind; when
	 * several match, the last in the list stays selected, and in ST mode a match also disables
	 * both combos. With no match it falls back to lastSolutionType or index 0. Each
	 * setSelectedItem fires the type listener, which reloads the solution combo while the flag is
	 * raised, so no controller call results.
	 */
	public void selectSolution(boolean useStSolution) {
		
		this.useStSolution = useStSolution;
		boolean solutionFound = false;
		
		this.uiUpdateTriggeredByTheModel = true;
		
		for (ReadOnlyBspDependency bspDep : bspDeps) {
			if (useStSolution) {
				if (bspDep.hasStSolution()) {
					bspSolutionTypeComboBox.setSelectedItem(bspDep);
					disable();
					solutionFound = true;
				}
			}
			else {
				if (bspDep.hasUserSolution()) {
					bspSolutionTypeComboBox.setSelectedItem(bspDep);
					solutionFound = true;
				}
			}
		}
		if (!solutionFound) {
			if (this.lastSolutionType != null) {
				bspSolutionTypeComboBox.setSelectedItem(lastSolutionType);
			}
			else {
				bspSolutionTypeComboBox.setSelectedIndex(0);				
			}
		}
		this.uiUpdateTriggeredByTheModel = false;
	}
    
    /**
     * Fetches fresh solutions of the current type from the controller and reloads the solution
     * combo without sending the selection events back; lastSolutionType must be set beforehand.
     */
    public void updateResourceComboBox() {
		
		this.uiUpdateTriggeredByTheModel = true;
		
		// The placeholder type sends a null id, and the returned dependency is then matched by
		// toString against the real types from index 1 on. Any other type sends its toString: its
		// id, or its BSP name when the id is empty.
		String lastSolutionTypeId = lastSolutionType.getId().equals(COMBO_DEFAULT_RESOURCE.getName()) ? 
				null : lastSolutionType.toString();
        ReadOnlyBspDependency bspDep = controller.getBspSolutions(middleware, lastSolutionType.getBspName(), lastSolutionTypeId);
	
        if (bspDep != null) {
        	if (lastSolutionTypeId == null) {
        		 ReadOnlyBspDependency item;
             	// index 0 holds the undefined placeholder entry
                for (int i = 1; i < bspSolutionTypeComboBox.getItemCount(); i++) {
                	item = bspSolutionTypeComboBox.getItemAt(i);
                    if (item.correspondsTo(bspDep)) {
                        bspSolutionTypeComboBox.setSelectedItem(item);
                        break;
                    }
                }
        	}
        	updateSolutionComboBox(bspDep);

        }
        this.uiUpdateTriggeredByTheModel = false;
    }
	
	/**
	 * Records whether any dependency has an ST solution. With two or more dependencies a
	 * placeholder named after the BSP goes first and becomes lastSolutionType, so 3 dependencies
	 * give 4 entries; a single dependency is listed alone. The solution combo stays disabled until
	 * a type is chosen.
	 */
	private void prepareLists(List<ReadOnlyBspDependency> bspDeps, String bspName) {
		
		List<ReadOnlyBspDependency> modeCompList = new ArrayList<>();
		for (ReadOnlyBspDependency bspDep : bspDeps) {
			modeCompList.add(bspDep);
			hasStSolution |= bspDep.hasStSolution();
		}
		if (modeCompList.size() > 1) {
			lastSolutionType = new ReadOnlyBspDependency(bspName);
			modeCompList.add(0, lastSolutionType);
		}
		ReadOnlyBspDependency[] items = new ReadOnlyBspDependency[modeCompList.size()];
		bspSolutionTypeComboBox.setModel(new DefaultComboBoxModel<>(modeCompList.toArray(items)));
		bspSolutionComboBox.setEnabled(false);
	}
	
	/**
	 * Rebuilds the solution combo from the type's solutions. For example, 2 solutions give 3
	 * entries with "Undefined" first and the combo enabled, while 0 solutions give only "No
	 * solution" and a disabled combo.
	 */
	private void updateSolutionComboBox(ReadOnlyBspDependency bspDep) {
		
		List<Resource> solutions = new ArrayList<>();
		solutions.addAll(bspDep.getSolutions());
		
		if (solutions.isEmpty()) {
			solutions.add(SOLUTION_COMBO_EMPTY_ITEM);
		}
		else {
			solutions.add(0, COMBO_DEFAULT_RESOURCE);
		}
		Resource[] solutionItems = new Resource[solutions.size()];
	    this.bspSolutionComboBox.setModel(new DefaultComboBoxModel<>(solutions.toArray(solutionItems)));  
		
		this.bspSolutionComboBox.setEnabled(solutionItems.length > 1);
		
		// A stored name that is not in the list leaves the model's default selection, its first
		// entry.
		String selectedSolution = this.useStSolution ? bspDep.getStSolution() : bspDep.getUserSolution(); 

		if (!selectedSolution.isEmpty()) {
			for (Resource resource : solutions) {
				if (selectedSolution.equals(resource.getName())) {
					this.bspSolutionComboBox.setSelectedItem(resource);
					break;
				}
			}
		}
		else {
			// An empty stored name shows index 0, whose selection event removes the solution
			// unless the model is driving the update.
			this.bspSolutionComboBox.setSelectedIndex(0);
		}
	}
	
	private void switchComponents(boolean enabled) {
		for (JComponent comp : userInputs) {
			comp.setEnabled(enabled);
		}
	}
	
	public void enable() {
		switchComponents(true);
	}
	
	public void disable() {
		switchComponents(false);
	}
	
	public boolean hasStSolution() {
		return this.hasStSolution;
	}
	
	/**
	 * Shows an empty icon when the type needs no DMA and an OK icon when its DMA is configured.
	 * Otherwise it shows an issue icon, and the tooltip names the missing DMA request and mode.
	 */
	private void updateDmaConfigLabel(ReadOnlyBspDependency newSelection) {
		
		if (!newSelection.dmaMustBeConfigured()) {
			bspDmaConfigLabel.setIcon(IconsList.Empty.getIcon(ICON_SMALL));
			bspDmaConfigLabel.setToolTipText(null);
		}
		else if (newSelection.isDmaConfigured()) {
			bspDmaConfigLabel.setIcon(IconsList.ConfigOK.getIcon(ICON_SMALL));
			bspDmaConfigLabel.setToolTipText("Required DMA configuration is correct");
		}
		else {
			bspDmaConfigLabel.setIcon(IconsList.ConfigIssue.getIcon(ICON_SMALL));
			bspDmaConfigLabel.setToolTipText(String.format(
					"Required DMA configuration is missing: %s %s", 
					newSelection.getDmaRequest(), newSelection.getDmaMode()));
		}
	}
	
	public Component getBspDmaConfigLabel() {
		return this.bspDmaConfigLabel;
	}
}
