/*
 * Stand-in for the process server (not rebuilt): its UserGroupAPIFacadeInterface bean.
 */
package com.alvilin.standin;

import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.psapi.UserGroupAPIFacadeInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Users and groups of the store: by name and id, all of them, those whose name contains a text,
 * the current user, the members of a role (group) and the groups of a user.
 */
public class UserGroupAPIFacadeBean extends StandInBean implements UserGroupAPIFacadeInterface {

    public UserGroupAPIFacadeBean(StandInStore store) {
        super(store);
    }

    public User findUserByName(String userName) throws AlraNoException {
        return store.userByName(userName);
    }

    public User findUserById(BigDecimal userId) throws AlraNoException {
        return store.user(userId);
    }

    public UserGroup findUserGroupByName(String groupName) throws AlraNoException {
        return store.groupByName(groupName);
    }

    public UserGroup findUserGroupById(BigDecimal groupId) throws AlraNoException {
        return store.group(groupId);
    }

    public Collection<UserGroup> getUserGroups() throws AlraNoException {
        return new ArrayList<UserGroup>(store.groups.values());
    }

    /** @return the groups whose name contains the filter's text (ignoring case); all for no text */
    public Collection<UserGroup> getUserGroupsByFilter(Filter filter) throws AlraNoException {
        List<UserGroup> result = new ArrayList<UserGroup>();
        for (UserGroup group : store.groups.values()) {
            if (contains(group.getName(), filter == null ? null : filter.getText())) {
                result.add(group);
            }
        }
        return result;
    }

    public Collection<User> getUsers() throws AlraNoException {
        return new ArrayList<User>(store.users.values());
    }

    /** @return the users whose user name contains the text (ignoring case); all for no text */
    public Collection<User> getUsersByFilter(String filter) throws AlraNoException {
        List<User> result = new ArrayList<User>();
        for (User user : store.users.values()) {
            if (contains(user.getUserName(), filter)) {
                result.add(user);
            }
        }
        return result;
    }

    public User getCurrentUser() throws AlraNoException {
        return store.user(store.getCurrentUserId());
    }

    public Collection<BigDecimal> getRoleUserIds(BigDecimal roleId) throws AlraNoException {
        return new ArrayList<BigDecimal>(store.members.get(store.group(roleId).getId()));
    }

    public Collection<User> getRoleUsers(BigDecimal roleId) throws AlraNoException {
        List<User> result = new ArrayList<User>();
        for (BigDecimal userId : getRoleUserIds(roleId)) {
            result.add(store.user(userId));
        }
        return result;
    }

    public Collection<UserGroup> getUserMemberships(BigDecimal userId) throws AlraNoException {
        List<UserGroup> result = new ArrayList<UserGroup>();
        for (BigDecimal groupId : store.groupsOf(store.user(userId).getId())) {
            result.add(store.group(groupId));
        }
        return result;
    }

    private static boolean contains(String name, String text) {
        return text == null || name.toLowerCase().contains(text.toLowerCase());
    }
}
