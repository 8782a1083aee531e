/*
 * Remote EJB facade for reading users and user groups. It supports lookup by name or BigDecimal
 * id, full and filtered listings, the current user, the members of a role as ids or as User
 * objects, and the groups a user belongs to. Users are filtered by a String, while groups take a
 * Filter object.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.server.ejb.persistence.Filter;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

public interface UserGroupAPIFacadeInterface extends EJBObject
{
	User findUserByName( String userName)
	    throws RemoteException, AlraNoException;

	User findUserById( BigDecimal userId)
	    throws RemoteException, AlraNoException;

	UserGroup findUserGroupByName( String groupName)
	    throws RemoteException, AlraNoException;

	UserGroup findUserGroupById( BigDecimal groupId)
	    throws RemoteException, AlraNoException;

	Collection<UserGroup> getUserGroups()
	    throws RemoteException, AlraNoException;

	Collection<UserGroup> getUserGroupsByFilter( Filter filter)
	    throws RemoteException, AlraNoException;

	Collection<User> getUsers()
	    throws RemoteException, AlraNoException;

	Collection<User> getUsersByFilter( String filter)
	    throws RemoteException, AlraNoException;

	User getCurrentUser()
	    throws RemoteException, AlraNoException;

	/**
	 * Returns only ids, whereas getRoleUsers below returns User objects for the same roleId.
	 */
	Collection<BigDecimal> getRoleUserIds( BigDecimal roleId)
        throws RemoteException, AlraNoException;

	Collection<User> getRoleUsers( BigDecimal roleId)
	    throws RemoteException, AlraNoException;

	Collection<UserGroup> getUserMemberships( BigDecimal userId)
        throws RemoteException, AlraNoException;
}
