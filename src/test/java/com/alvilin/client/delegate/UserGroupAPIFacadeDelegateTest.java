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
    private final UserGroupAPIFacadeDelegateDefault delegate;

    public UserGroupAPIFacadeDelegateTest() throws Exception {
        delegate = new UserGroupAPIFacadeDelegateDefault(providerUrl());
    }

    @Test
    public void findsUsersAndGroupsByNameAndId() throws Exception {
        assertEquals(BOB, delegate.findUserByName("bob").getId());
        assertEquals("Carol Cooper", delegate.findUserById(CAROL).getFullName());
        assertEquals(CLERKS, delegate.findUserGroupByName("Clerks").getId());
        assertEquals("Loan Managers", delegate.findUserGroupById(MANAGERS).getDisplayName());
    }

    @Test
    public void filtersUsersAndGroupsByName() throws Exception {
        assertEquals(Arrays.asList("bob", "carol"), delegate.getUsersByFilter("o").stream().map(User::getUserName).toList());
        assertEquals(Arrays.asList("Clerks"), delegate.getUserGroupsByFilter(new Filter("erk")).stream().map(UserGroup::getName).toList());
    }

    @Test
    public void currentUserIsTheStandInsSetting() throws Exception {
        assertEquals(ALICE, delegate.getCurrentUser().getId());
    }

    @Test
    public void roleUsersAndTheirIds() throws Exception {
        assertEquals(Arrays.asList("alice", "bob"), delegate.getRoleUsers(MANAGERS).stream().map(User::getUserName).toList());
        assertEquals(Arrays.asList(CAROL), List.copyOf(delegate.getRoleUserIds(CLERKS)));
    }

    @Test
    public void membershipsOfAUser() throws Exception {
        assertEquals(Arrays.asList("Managers"), delegate.getUserMemberships(BOB).stream().map(UserGroup::getName).toList());
    }

}
