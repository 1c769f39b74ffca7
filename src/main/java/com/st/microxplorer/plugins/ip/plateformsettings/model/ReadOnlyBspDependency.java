/*
 * Wraps a BSP dependency definition with its candidate solution resources and its stored
 * configuration (iocConfig) for display and selection. The stored configuration decides whether
 * the dependency has an ST-board solution or a user solution. getStSolution and getUserSolution
 * return the stored solution name only for the matching kind, otherwise an empty string. toString
 * yields the id or the BSP name, and correspondsTo compares those strings.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.mcu.BspDependency;

import java.util.ArrayList;
import java.util.List;

public class ReadOnlyBspDependency {
	
    private static final String NO_SOLUTION = "";

    private BspDependency source;
    private BspDependency iocConfig;
    private List<Resource> solutions;
    private String tempSolution;
    private boolean hasStSolution;
    private boolean hasUserSolution;
    private boolean dmaConfigured;
    private String id;

	/**
	 * Placeholder type used as the first combo entry: it has no solutions, no stored
	 * configuration, empty IP and mode names, and the id "Undefined".
	 */
	public ReadOnlyBspDependency(String bspName) {
		this.solutions = new ArrayList<>();
		this.hasUserSolution = false;
		this.hasStSolution = false;
		this.dmaConfigured = false;
    	this.source = new BspDependency(bspName, NO_SOLUTION, NO_SOLUTION, "Undefined");
		this.id = "Undefined";
	}
	
    /**
     * Copies the solutions into a new list, so later changes to the caller's list do not show
     * here; a null iocConfig leaves both solution flags false.
     */
    public ReadOnlyBspDependency(BspDependency source, String id, List<Resource> solutions, BspDependency iocConfig) {
    	
    	this.solutions = new ArrayList<>();
    	this.hasUserSolution = false;
    	this.hasStSolution = false;
    	this.dmaConfigured = false;
        this.source = source;
        this.iocConfig = iocConfig;
        this.solutions.addAll(solutions);
        this.id = id;
        if(iocConfig != null) {
        	// The ST flag holds only when the stored text is exactly "true"; the user flag holds
        	// only when the stored solution name is one of the candidate resources.
        	this.hasStSolution = iocConfig.getBspForStBoard().equals("true");
        	this.hasUserSolution = containsSolution(iocConfig.getSolution());
        }
    }
    
    public BspDependency getIocConfig() {
    	return this.iocConfig;
    }

    public String getBspName() {
        return source.getBspName();
    }
    
    public String getBspIpName() {
        return source.getBspIpName();
    }

    public String getBspIpModeName() {
        return source.getBspIpModeName();
    }
    
    public String getGroupName() {
    	return source.getGroupName();
    }
    
    public String getComponent() {
    	return source.getComponent();
    }

	public String getApi() {
    	return source.getApi();
    }
    
    public String getId(){
    	return this.id;
    }
    public String getDmaRequest (){
    	return source.getDmaRequest();
    }
    
    public String getDmaMode (){
    	return source.getDmaMode();
    }
 
    public boolean dmaMustBeConfigured() {
    	return this.source.dmaMustBeConfigured();
    }
    
    public boolean isDmaConfigured() {
    	return this.dmaConfigured;
    }
    
    public void setDmaConfigured(boolean configured) {
    	this.dmaConfigured = configured;
    }
    
    /**
     * A non-null tempSolution takes precedence; otherwise the stored solution is returned only
     * when it is not an ST solution.
     */
    public String getUserSolution() {
    	if (this.tempSolution != null) {
    		return this.tempSolution;
    	}
    	else if (!this.hasStSolution && this.iocConfig != null) {
    		return this.iocConfig.getSolution();
    	}
    	else {
    		return NO_SOLUTION;
    	}
    }
    
    public String getStSolution() {
    	if (this.hasStSolution && this.iocConfig != null) {
    		return this.iocConfig.getSolution();
    	}
    	else {
    		return NO_SOLUTION;
    	}
    }
    
    public String getBspComment() {
    	return this.source.getBspComment();
    }
    
    /**
     * Returns the internal list itself, so a caller that changes it changes this object.
     */
    public List<Resource> getSolutions() {
    	return this.solutions;
    }
    
    public boolean hasStSolution() {
    	return this.hasStSolution;
    }
    
    public boolean hasUserSolution() {
    	return this.hasUserSolution;
    }
    
    public boolean canShareResource() {
    	return (this.source.canShareResource());
    }
    
    public boolean correspondsToDependency(BspDependency bspDep) {
    	return this.source.equals(bspDep);
    }
    
    
    public boolean refersToIoConfig(BspDependency bspDep) {
    	return this.iocConfig.equals(bspDep);
    }
    
    /**
     * Matches by exact resource name; a null name matches nothing and gives false.
     */
    public boolean containsSolution(String solution) {
    	for (Resource resource : this.solutions) {
    		if (resource.getName().equals(solution)) {
    			return true;
    		}
    	}
    	return false;
    }
    
	/**
	 * Returns the id, or the BSP name when the id is empty.
	 */
	@Override
    public String toString() {
    	if (!this.id.isEmpty()) {
    		return this.id;
    	}
    	return this.source.getBspName();
    }
    
    /**
     * Builds a new BspDependency from the wrapped source definition, not from the stored
     * configuration.
     */
    public BspDependency duplicate() {
		return new BspDependency(source);
    	
    }

	/**
	 * Two types correspond when their display strings match; for example, an id "X" matches
	 * another object whose id is empty and whose BSP name is "X".
	 */
	public boolean correspondsTo(ReadOnlyBspDependency bspDep) {
		return this.toString().contentEquals(bspDep.toString());
	}



}
