/*
 * Exercises BPDSearchableFieldHelper against two pools, a root and a child created under it, and
 * two classes registered once in the shared TWClassFactory. The tests cover how a searchable field
 * is created, found again, renamed to stay unique, retyped and removed. They also check how class
 * references map to BusinessDataType ordinals, whether a variable may be searched, and how a
 * property path is resolved through a toolkit-prefixed class.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.view.BPDViewLocalVariable;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.psapi.data.BusinessDataType;
import org.junit.BeforeClass;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BPDSearchableFieldHelperTest {
    private static final VersioningContext CONTEXT = new VersioningContext();
    /**
     * Carries the toolkit prefix TK, while ADDRESS_REF below has none and so is relative.
     */
    private static final Reference<POType.TWClass> CUSTOMER_REF = new Reference<POType.TWClass>("TK", classId(1001));
    private static final Reference<POType.TWClass> ADDRESS_REF = new Reference<POType.TWClass>(classId(1002));

    private final BPDPoolImpl root = new BPDPoolImpl(new BPDBusinessProcessDiagram(CONTEXT));
    /**
     * JUnit builds a new instance for each test method, so each test starts with fresh pools,
     * while the class registrations stay shared.
     */
    private final BPDPoolImpl child = new BPDPoolImpl(root);

    private static ID<POType.TWClass> classId(int id) {
        return ID.get(POType.TWClass, BigDecimal.valueOf(id));
    }

    @BeforeClass
    public static void registerClasses() {
        // Customer lives in toolkit TK; its property refs are relative to TK
        TWClassFactory.getInstance().register(new TWClass("Customer", CUSTOMER_REF, Arrays.asList(
                new TWClassProperty("name", TWClassFactory.STRING_REF),
                new TWClassProperty("addresses", ADDRESS_REF))));
        // Registered under the TK-prefixed form of ADDRESS_REF, so Customer's relative addresses
        // property resolves to it.
        TWClassFactory.getInstance().register(new TWClass("Address", Reference.prepend("TK", ADDRESS_REF), Arrays.asList(
                new TWClassProperty("city", TWClassFactory.STRING_REF))));
    }

    @Test
    public void searchableFieldLifecycle() throws Exception {
        BPDViewLocalVariable var = new BPDViewLocalVariable(root, "customerName", TWClassFactory.STRING_REF, false);
        BPDSearchableFieldImpl field = BPDSearchableFieldHelper.startSearching(root, var);
        assertEquals("customerName", field.getName());
        assertEquals("tw.local.customerName", field.getExpression().getExpression());
        assertEquals(Integer.valueOf(BusinessDataType.STRING.ordinal()), field.getType());
        assertSame(field, BPDSearchableFieldHelper.hasSearching(root, var));
        // Asking again for the same variable returns the existing field instead of adding a second
        // one.
        assertSame(field, BPDSearchableFieldHelper.startSearching(root, var));

        BPDViewLocalVariable childVar = new BPDViewLocalVariable(child, "customerName", TWClassFactory.STRING_REF, false);
        // The child's name collides with the root's customerName, so the helper appends _1.
        assertEquals("customerName_1", BPDSearchableFieldHelper.startSearching(child, childVar).getName());
        // the helper's own check leaves out the pool's fields: the pool refuses the name and the helper tries the next
        assertEquals("customerName_2", BPDSearchableFieldHelper.startSearching(root, "customerName", field.getType(), "tw.local.other").getName());

        // This name is 38 characters long, above the limit the next two calls exercise.
        String longName = "aVeryLongVariableNameBeyondThirtyChars";
        Integer type = BusinessDataType.DATE.ordinal();
        // Cut to its first 29 characters while no other field has that name.
        assertEquals(longName.substring(0, 29),
                BPDSearchableFieldHelper.startSearching(root, longName, type, "tw.local.a").getName());
        // The second request, made in the child, collides with that name, so it keeps 26
        // characters and adds _1, giving 28.
        assertEquals(longName.substring(0, 26) + "_1",
                BPDSearchableFieldHelper.startSearching(child, longName, type, "tw.local.b").getName());

        // Same name, now INTEGER: updateSearching returns the same field object and rewrites its
        // type in place.
        BPDViewLocalVariable retyped = new BPDViewLocalVariable(root, "customerName", TWClassFactory.INTEGER_REF, false);
        assertSame(field, BPDSearchableFieldHelper.updateSearching(root, retyped));
        assertEquals(Integer.valueOf(BusinessDataType.INTEGER.ordinal()), field.getType());

        // After removal, neither hasSearching nor the root pool's field list sees the field.
        BPDSearchableFieldHelper.removeSearching(field);
        assertNull(BPDSearchableFieldHelper.hasSearching(root, var));
        assertFalse(root.getSearchableFields().contains(field));
    }

    @Test
    public void fieldTypeAndAllowedToSearch() throws Exception {
        // Each row pairs a built-in class reference with the BusinessDataType its fields should
        // get; SELECTION maps to STRING rather than to a type of its own.
        Object[][] cases = {
                {TWClassFactory.STRING_REF, BusinessDataType.STRING},
                {TWClassFactory.BOOLEAN_REF, BusinessDataType.BOOLEAN},
                {TWClassFactory.INTEGER_REF, BusinessDataType.INTEGER},
                {TWClassFactory.DECIMAL_REF, BusinessDataType.DECIMAL},
                {TWClassFactory.DATE_REF, BusinessDataType.DATE},
                {TWClassFactory.TIME_REF, BusinessDataType.TIME},
                {TWClassFactory.SELECTION_REF, BusinessDataType.STRING},
        };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Reference<POType.TWClass> ref = (Reference<POType.TWClass>) c[0];
            TWClass klass = TWClassFactory.getInstance().findByPrimaryKey(CONTEXT, ref);
            assertEquals(ref.toString(), Integer.valueOf(((BusinessDataType) c[1]).ordinal()),
                    BPDSearchableFieldHelper.getFieldType(klass));
            // The same reference is searchable when the last constructor flag is false and refused
            // when it is true.
            assertTrue(ref.toString(), BPDSearchableFieldHelper.isAllowedToSearch(new BPDViewLocalVariable(root, "v", ref, false)));
            assertFalse(ref.toString(), BPDSearchableFieldHelper.isAllowedToSearch(new BPDViewLocalVariable(root, "v", ref, true)));
        }
        TWClass customer = TWClassFactory.getInstance().findByPrimaryKey(CONTEXT, CUSTOMER_REF);
        // A registered complex class still yields the STRING ordinal from getFieldType, yet a
        // variable of that class is refused for searching.
        assertEquals(Integer.valueOf(BusinessDataType.STRING.ordinal()), BPDSearchableFieldHelper.getFieldType(customer));
        assertFalse(BPDSearchableFieldHelper.isAllowedToSearch(new BPDViewLocalVariable(root, "c", CUSTOMER_REF, false)));
        // Id 9999 has no registered class, and a variable of it is refused.
        Reference<POType.TWClass> unknown = new Reference<POType.TWClass>(classId(9999));
        assertFalse(BPDSearchableFieldHelper.isAllowedToSearch(new BPDViewLocalVariable(root, "u", unknown, false)));
    }

    @Test
    public void resolvePropertyClassRef() throws Exception {
        // Address is found through TK, String whatever the path
        assertEquals(Reference.prepend("TK", TWClassFactory.STRING_REF),
                BPDSearchableFieldHelper.resolvePropertyClassRef(CONTEXT, CUSTOMER_REF, "addresses[].city"));
        // A path ending in a property that Address lacks resolves to null rather than throwing.
        assertNull(BPDSearchableFieldHelper.resolvePropertyClassRef(CONTEXT, CUSTOMER_REF, "addresses[].zip"));
    }
}
