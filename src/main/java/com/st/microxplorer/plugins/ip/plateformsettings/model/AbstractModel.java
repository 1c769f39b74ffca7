/*
 * Base for the platform-settings models: keeps a list of observers and notifies them in
 * registration order. Declares the operations a concrete model must provide to query, apply,
 * remove and restore BSP solutions for each middleware.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.mcu.Middleware;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractModel implements Observable {

	/**
	 * Duplicates are allowed, so an observer added twice is notified twice; removeObserver drops
	 * one occurrence.
	 */
	private ArrayList<Observer> listObserver = new ArrayList<>();

	@Override
	public void addObserver(Observer obs) {
		this.listObserver.add(obs);
	}

	@Override
	public void removeObserver(Observer obs) {
		this.listObserver.remove(obs);
	}

	@Override
	public void removeObservers() {
		this.listObserver = new ArrayList<>();
	}

	@Override
	public void notifyObserver(BspModelNotification id) {
		// Iterates the live list, so an observer must not add or remove observers from inside
		// update.
		for (Observer obs : listObserver) {
			obs.update(id);
		}
	}	
	
    public abstract void removeSolution(Middleware middleware, ReadOnlyBspDependency bspDep);
    
    public abstract void removeSolution(Middleware middleware, String bspName);

    public abstract Map<Middleware, List<ReadOnlyBspDependency>> getDependencies(Middleware middleware);

    public abstract boolean applySolution(Middleware middleware, final String bspName, final String bspModeName, final String solution);
    
    public abstract void applySolution(Middleware middleware, ReadOnlyBspDependency bspDep, Resource solutionItem);
    
    public abstract void restoreDefaults(Middleware middleware);
    
    public abstract ReadOnlyBspDependency getBspSolutions(Middleware middleware, String bspName, String solutionTypeId);

	public abstract Map<String, Object> getStatus();

}
