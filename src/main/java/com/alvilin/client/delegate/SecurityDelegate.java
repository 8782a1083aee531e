/*
 * Builds client-side UserGroup objects from the user and group facade, which answers with its own
 * psapi data type.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

/**
 * Security objects of the server, read through the user and group facade.
 */
public class SecurityDelegate {
    private final UserGroupAPIFacadeDelegate userGroupDelegate;

    public SecurityDelegate(UserGroupAPIFacadeDelegate userGroupDelegate) {
        this.userGroupDelegate = userGroupDelegate;
    }

    public UserGroup getGroup(ID<POType.UserGroup> groupId) throws AlraNoException {
        // Fully qualified because the imported UserGroup is the client persistence type of the
        // same simple name.
        com.alvilin.psapi.data.UserGroup group = userGroupDelegate.findUserGroupById(groupId.getId());
        // The id is taken from the argument; only the name and display name come from the server.
        return new UserGroup(groupId, group.getName(), group.getDisplayName());
    }
}
