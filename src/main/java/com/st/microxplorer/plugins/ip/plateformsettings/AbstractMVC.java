package com.st.microxplorer.plugins.ip.plateformsettings;

import com.st.microxplorer.plugins.ip.plateformsettings.controller.AbstractController;
import com.st.microxplorer.plugins.ip.plateformsettings.model.AbstractModel;

import javax.swing.JPanel;

/**
 * Base for a settings page. Subclasses supply the view panel and the model, and handle the Cancel,
 * Apply and OK buttons; Apply and OK return false to report a failure.
 */
public abstract class AbstractMVC {
	/**
	 * controller to use
	 */
	protected AbstractController controler;
	/**
	 * model to use
	 */
	protected AbstractModel model;
	/**
	 * panel activation state
	 */
	protected boolean activate;

	/**
	 * Get the main panel corresponding to the user interface.
	 * 
	 * @return the main panel
	 */
	public abstract JPanel getView();

	/**
	 * Get the model corresponding to the user interface.
	 * 
	 * @return the model
	 */
	public abstract AbstractModel getModel();

	/**
	 * Cancel Button callBack.
	 */
	public abstract void cancel();

	/**
	 * Apply Button callBack.
	 * 
	 * @return true if everything fine.
	 */
	public abstract boolean apply();

	/**
	 * OK Button callBack.
	 * 
	 * @return true if everything fine.
	 */
	public abstract boolean ok();

};
