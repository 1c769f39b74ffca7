/*
 * Holds, with getters only, the middleware, the BSP dependency and the selected solution name
 * given to the constructor.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.mcu.BspDependency;
import com.st.microxplorer.mcu.Middleware;

public class AssignedSolution {

	private Middleware middleware;
	private BspDependency bspDep;
	private String selection;
	
	public AssignedSolution(Middleware middleware, BspDependency bspDep, String selection) {
		this.middleware = middleware;
		this.bspDep = bspDep;
		this.selection = selection;
	}
	
	public Middleware getMiddleware() {
		return middleware;
	}

	public BspDependency getBspDep() {
		return bspDep;
	}

	public String getSelection() {
		return selection;
	}
}
