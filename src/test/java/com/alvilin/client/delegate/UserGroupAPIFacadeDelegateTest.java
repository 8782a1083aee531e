/*
 * Checks the delegate's user and group lookups against the users and groups seeded into the shared
 * server: by name, by id, by filter, the current user, and memberships in both directions.
 */
package com.alvilin.client.delegate;

import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;
import com.alvilin.server.ejb.persistence.Filter;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.alvilin.client.delegate.StandInTestSupport.*;
import static org.junit.Assert.*;

public class UserGroupAPIFacadeDelegateTest {

    @Test
    public void findsFiltersAndListsUsersGroupsAndMemberships() throws Exception {
        UserGroupAPIFacadeDelegateDefault delegate = new UserGroupAPIFacadeDelegateDefault(providerUrl());
        assertEquals(BOB, delegate.findUserByName("bob").getId());
        assertEquals("Carol Cooper", delegate.findUserById(CAROL).getFullName());
        assertEquals(CLERKS, delegate.findUserGroupByName("Clerks").getId());
        assertEquals("Loan Managers", delegate.findUserGroupById(MANAGERS).getDisplayName());
        // The filter "o" matches bob and carol but not alice, so it matches within user names, and
        // the results come in this order.
        assertEquals(Arrays.asList("bob", "carol"), delegate.getUsersByFilter("o").stream().map(User::getUserName).toList());
        // The group filter "erk" matches only Clerks.
        assertEquals(Arrays.asList("Clerks"), delegate.getUserGroupsByFilter(new Filter("erk")).stream().map(UserGroup::getName).toList());
        assertEquals(ALICE, delegate.getCurrentUser().getId());
        assertEquals(Arrays.asList("alice", "bob"), delegate.getRoleUsers(MANAGERS).stream().map(User::getUserName).toList());
        // getRoleUserIds returns a collection, copied into a list for comparison; Clerks holds
        // only carol.
        assertEquals(Arrays.asList(CAROL), List.copyOf(delegate.getRoleUserIds(CLERKS)));
        // bob belongs only to Managers.
        assertEquals(Arrays.asList("Managers"), delegate.getUserMemberships(BOB).stream().map(UserGroup::getName).toList());
    }

}
