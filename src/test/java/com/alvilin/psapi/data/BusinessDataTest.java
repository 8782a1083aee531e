/*
 * Checks the business data helpers: splitting names of the form name@Type, building aliases,
 * merging colliding aliases, and built-in and custom BusinessDataType values including
 * serialization. It also checks how resolving a custom type by name reports a server that is down.
 * Custom types are built from a built-in base and a name, as MONEY shows, and two separately built
 * ones with the same base and name compare equal. The roundTrip helper serializes to bytes and
 * reads them back, so the tests see the copy a remote caller would get.
 */
package com.alvilin.psapi.data;

import org.junit.Test;

import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.standin.StandInContextFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.naming.Context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BusinessDataTest {
    /**
     * Custom type Money based on DECIMAL, shared by several tests.
     */
    private static final BusinessDataType MONEY = new BusinessDataType(BusinessDataType.DECIMAL, "Money");

    @Test
    public void businessDataNamesSplitIntoNameAndType() {
        // The type is read from the text after the last @, in any letter case: a@b@BOOLEAN gives
        // BOOLEAN, and a name without @ gives UNKNOWN.
        assertSame(BusinessDataType.DECIMAL, BusinessDataUtil.extractBDTypeFromName("amount@Decimal"));
        assertSame(BusinessDataType.BOOLEAN, BusinessDataUtil.extractBDTypeFromName("a@b@BOOLEAN"));
        assertSame(BusinessDataType.UNKNOWN, BusinessDataUtil.extractBDTypeFromName("amount"));
        // Removing the type keeps everything before the last @, so a@b@BOOLEAN becomes a@b.
        assertEquals("amount", BusinessDataUtil.removeBDTypeFromName("amount@Decimal"));
        assertEquals("a@b", BusinessDataUtil.removeBDTypeFromName("a@b@BOOLEAN"));
        assertEquals("amount", BusinessDataUtil.removeBDTypeFromName("amount"));
        assertTrue(BusinessDataUtil.containsType("amount@Time"));
        assertFalse(BusinessDataUtil.containsType("amount"));
        // extractPureName drops a businessData. prefix as well as the type suffix.
        assertEquals("amount", BusinessDataUtil.extractPureName("businessData.amount@Integer"));
        assertEquals("amount", BusinessDataUtil.extractPureName("amount"));

        // An alias built from a full key equals one built from the pure name and type, and an
        // untyped name shows as Unknown in its qualified form.
        BusinessDataAlias alias = new BusinessDataAlias("businessData.amount@Decimal");
        assertEquals(new BusinessDataAlias("amount", BusinessDataType.DECIMAL), alias);
        assertEquals("amount@Decimal", alias.getTypeQualifiedVariableName());
        assertEquals("due@Unknown", new BusinessDataAlias("due").getTypeQualifiedVariableName());
    }

    @Test
    public void mergingCollidingAliasesResolvesToUnknown() {
        // Twelve aliases in six pairs sharing a name: two spellings of String, two different
        // types, untyped then typed, typed then untyped, two separately built Money types, and
        // Money against plain DECIMAL.
        List<BusinessDataAlias> aliases = Arrays.asList(
                new BusinessDataAlias("same@String"), new BusinessDataAlias("same@STRING"),
                new BusinessDataAlias("clash@Integer"), new BusinessDataAlias("clash@Decimal"),
                new BusinessDataAlias("untyped"), new BusinessDataAlias("untyped@Date"),
                new BusinessDataAlias("typedFirst@Date"), new BusinessDataAlias("typedFirst"),
                new BusinessDataAlias("price", MONEY), new BusinessDataAlias("price", new BusinessDataType(BusinessDataType.DECIMAL, "Money")),
                new BusinessDataAlias("cost", MONEY), new BusinessDataAlias("cost", BusinessDataType.DECIMAL));
        // put returns null only for a name not yet in the map, so this fails if the merge yields a
        // name twice.
        Map<String, BusinessDataType> merged = new HashMap<String, BusinessDataType>();
        for (BusinessDataAlias a : BusinessDataUtil.mergeCollisionalAliases(aliases, BusinessDataUtil.MergingMode.ALL_COLLISIONS_TO_UNKNOWN)) {
            assertNull("merged twice: " + a, merged.put(a.getName(), a.getType()));
        }
        // Six names from twelve aliases means each pair collapses to one entry.
        assertEquals(6, merged.size());
        // String and STRING are the same type, so this pair is no collision.
        assertEquals(BusinessDataType.STRING, merged.get("same"));
        // Different types go to UNKNOWN, and so does mixing an untyped alias with a typed one, in
        // either order.
        assertEquals(BusinessDataType.UNKNOWN, merged.get("clash"));
        assertEquals(BusinessDataType.UNKNOWN, merged.get("untyped"));
        assertEquals(BusinessDataType.UNKNOWN, merged.get("typedFirst"));
        // price stays MONEY because its two Money types are equal, while cost, mixing Money with
        // plain DECIMAL, becomes UNKNOWN.
        assertEquals(MONEY, merged.get("price"));
        assertEquals(BusinessDataType.UNKNOWN, merged.get("cost"));
    }

    @Test
    public void supportedAndCustomTypes() throws Exception {
        // For each built-in type: lookup by enum name and by JavaScript name gives the same
        // instance, it has no base type, its base type name is its own name, and deserializing it
        // gives the same instance back.
        for (BusinessDataType t : BusinessDataType.values()) {
            assertSame(t, BusinessDataType.valueOf(t.name()));
            assertSame(t, BusinessDataType.valueOf(t.getJavaScriptName()));
            assertFalse(t.isCustomType());
            assertNull(t.getBaseType());
            assertEquals(t.name(), t.getBaseTypeName());
            assertSame(t, roundTrip(t));
        }
        assertTrue(BusinessDataType.isCustomType("Money"));
        assertTrue(MONEY.isCustomType());
        assertSame(BusinessDataType.DECIMAL, MONEY.getBaseType());
        assertEquals("DECIMAL", MONEY.getBaseTypeName());
        // A custom type reports its base's ordinal, yet does not equal the base.
        assertEquals(BusinessDataType.DECIMAL.ordinal(), MONEY.ordinal());
        assertEquals("Money", MONEY.toString());
        assertFalse(MONEY.equals(BusinessDataType.DECIMAL));
        // The deserialized copy of MONEY equals it and hashes alike, as the HashSet check shows,
        // and its base is still the DECIMAL instance itself.
        BusinessDataType copy = (BusinessDataType) roundTrip(MONEY);
        assertEquals(MONEY, copy);
        assertTrue(new HashSet<Object>(Arrays.asList(MONEY, new BusinessDataAlias("price", MONEY))).containsAll(Arrays.asList(copy, new BusinessDataAlias("price", copy))));
        assertSame(BusinessDataType.DECIMAL, copy.getBaseType());

        // Each pair must be rejected: a null base, a custom type as base, a null name, and a name
        // that is already a built-in type's name.
        for (Object[] bad : new Object[][]{{null, "X"}, {MONEY, "X"}, {BusinessDataType.DECIMAL, null}, {BusinessDataType.DECIMAL, "Integer"}}) {
            try {
                new BusinessDataType((BusinessDataType) bad[0], (String) bad[1]);
                fail("accepted " + Arrays.toString(bad));
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** Surefire runs each test class in its own JVM, so the default ServiceLocator here knows only this server that is down. */
    @Test
    public void resolveTurnsAServerFailureIntoAnAlraNoRuntimeException() throws Exception {
        // A free port is found and released, so nothing listens on it when resolve runs.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // The JNDI system properties point at that closed port; resolving Money must then fail
        // with AlraNoRuntimeException.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, StandInContextFactory.class.getName());
        System.setProperty(Context.PROVIDER_URL, "rmi://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
        assertThrows(AlraNoRuntimeException.class, () -> BusinessDataType.resolve("Money"));
    }

    /**
     * Writes o with Java serialization and reads it back from the bytes, so the test sees a fresh
     * copy unless the class resolves to an existing instance, as the built-in types do.
     */
    private static Object roundTrip(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
