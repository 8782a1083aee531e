/*
 * Declares the user and group queries a client can make: one user or group by name or numeric id,
 * listings with or without a filter, the current user, the users and user ids of a role, and a
 * user's group memberships.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.server.ejb.persistence.Filter;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * The annotation records the JNDI constant name and the remote interface class name for this
 * delegate.
 */
@DelegateBean(jndiConstant="EJB_USER_GROUP_API_FACADE",remoteInterfaceName="com.alvilin.server.ejb.psapi.UserGroupAPIFacadeInterface")
public interface UserGroupAPIFacadeDelegate extends AbstractDelegate {
  
  public User findUserByName(String userName) throws AlraNoException;
  
  public User findUserById(BigDecimal userId) throws AlraNoException;
  
  public UserGroup findUserGroupByName(String userGroupName) throws AlraNoException;
  
  public UserGroup findUserGroupById(BigDecimal userGroupId) throws AlraNoException;
  
  public Collection<UserGroup> getUserGroups() throws AlraNoException;
  
  public Collection<UserGroup> getUserGroupsByFilter(Filter filter) throws AlraNoException;
  
  public Collection<User> getUsers() throws AlraNoException;
  
  /**
   * Users are filtered by a String here, while getUserGroupsByFilter takes a Filter object.
   */
  public Collection<User> getUsersByFilter(String filter) throws AlraNoException;
  
  public User getCurrentUser() throws AlraNoException;
  
  public Collection<BigDecimal> getRoleUserIds(BigDecimal roleId) throws AlraNoException;
  
  public Collection<User> getRoleUsers(BigDecimal roleId) throws AlraNoException;
  
  public Collection<UserGroup> getUserMemberships(BigDecimal userId) throws AlraNoException;
}
