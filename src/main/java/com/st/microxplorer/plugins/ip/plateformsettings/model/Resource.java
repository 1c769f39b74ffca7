package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.mcu.Middleware;

import java.util.List;

/**
 * A resource (pin, ADC channel, IP instance or component driver) offered as the solution of a BSP
 * dependency. It is free, used exclusively by one user, or shared by several users.
 */
public interface Resource {

    /**
     * @return true when the resource is used by an exclusive or sharing user
     */
    boolean isUsed();

    /**
     * @return true when the resource is shared between its users
     */
    boolean isShared();

    /**
     * @return the resource name, for example a pin or an IP instance name
     */
    String getName();

    /**
     * @return the comment attached to the resource, for example a pin label
     */
    String getComment();

    /**
     * Attaches a comment to the resource.
     *
     * @param comment comment to attach
     */
    void setComment(String comment);

    /**
     * @return the user of an exclusive resource, empty when there is none
     */
    String getExclusiveUser();

    /**
     * @return the users sharing the resource
     */
    List<String> getSharingUsers();

    /**
     * Tells whether the resource can be assigned to a BSP dependency of a middleware.
     *
     * @param middleware middleware that requests the resource
     * @param bspDep BSP dependency that requests the resource
     * @return true when the resource can be assigned
     */
    boolean canBeAssignedTo(Middleware middleware, ReadOnlyBspDependency bspDep);
}
