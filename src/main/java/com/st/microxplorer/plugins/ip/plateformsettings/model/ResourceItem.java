/*
 * Represents a named resource that is free, held by one exclusive user, or shared by a list of
 * users. Its label, the name plus any comment, is what toString returns for combo display, and
 * canBeAssignedTo uses the usage state to decide whether a middleware or BSP may take it.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.mcu.Middleware;

import java.util.ArrayList;
import java.util.List;

public class ResourceItem implements Resource {

	private String name;
	private String comment;
	private String label;
	private String exclusiveUser;
	private List<String> sharingUsers;
	private boolean isUsed;
	private boolean isShared;
	
	/**
	 * Marks the resource as used by a single exclusive owner.
	 */
	public ResourceItem(String name, String user) {
		
		this(name);
		this.exclusiveUser = user;
		this.isUsed = true;
	}
	
	/**
	 * Copies the users into its own list and marks the resource as used and shared.
	 */
	public ResourceItem(String name, List<String> users) {
		
		this(name);
		this.sharingUsers.addAll(users);
		this.isUsed = true;
		this.isShared = true;
		
	}
	
	public ResourceItem(String name) {
		
    	this.name = "";
    	this.comment = "";
    	this.label = "";
    	this.exclusiveUser = "";
		this.sharingUsers = new ArrayList<>();
		this.isUsed = false;
		this.isShared = false;     

		this.name = name;
		this.label = name;
	}
	
	@Override
	public boolean isUsed() {
		return isUsed;
	}

	@Override
	public boolean isShared() {
		return isShared;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getComment() {
		return comment;
	}
	
	/**
	 * A null or empty comment is stored as null and the label reverts to the name; otherwise
	 * "SPI1" with the comment "x" is labelled "SPI1 [x]".
	 */
	@Override
	public void setComment(String comment) {
		if (comment == null || comment.isEmpty()) {
			this.comment = null;
			this.label = this.name;
		}
		else {
			this.comment = comment;
			this.label = this.name + " [" + comment + "]";
		}
	}

	@Override
	public String getExclusiveUser() {
		return exclusiveUser;
	}

	@Override
	public List<String> getSharingUsers() {
		return sharingUsers;
	}
	
	@Override
	public String toString() {
		return this.label;
	}

	/**
	 * True when the resource is free, shared, or exclusively owned by the middleware's instance
	 * name or by the dependency's BSP name.
	 */
	@Override
	public boolean canBeAssignedTo(Middleware middleware, ReadOnlyBspDependency bspDep) {
		boolean canBeAssigned;
		if (!this.isUsed
			|| this.isShared
			|| this.exclusiveUser.equals(middleware.getInstanceName())
			|| this.exclusiveUser.equals(bspDep.getBspName())) {
			canBeAssigned = true;
		}
		else {
			canBeAssigned = false; 
		}
		return canBeAssigned;
	}
}
