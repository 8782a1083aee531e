/*
 * Maps data classes to search-field types and manages a pool's searchable fields, each one
 * identified by an expression string such as "tw.local." plus a variable name. Lookups match that
 * expression exactly against the pool's own fields. Creation reuses a match if there is one;
 * otherwise it picks a name that no field in the pool's parents or subtree already uses.
 * resolvePropertyClassRef walks a dotted property path from a class to the class of its last
 * property.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.view.BPDViewLocalVariable;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.psapi.data.BusinessDataType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BPDSearchableFieldHelper {
   
    /**
     * Returns the BusinessDataType ordinal of the first base type that matches, tested in the
     * order shown; anything else, selection types included, falls back to STRING. A null class
     * throws here, unlike in isAllowedToSearch.
     */
    public static Integer getFieldType(TWClass klass) {
    	if (klass.isBaseTypeString()) {
    		return BusinessDataType.STRING.ordinal();
		}  
		if (klass.isBaseTypeBoolean()) {
			return BusinessDataType.BOOLEAN.ordinal();
		}  
		if (klass.isBaseTypeInteger()) {
			return BusinessDataType.INTEGER.ordinal();
		}  
	    if (klass.isBaseTypeDecimal()) {
	    	return BusinessDataType.DECIMAL.ordinal();			
		}  
		if (klass.isBaseTypeDate()) {
			return BusinessDataType.DATE.ordinal();
		}  
		if (klass.isBaseTypeTime()) {
			return BusinessDataType.TIME.ordinal();
		}
		
		return BusinessDataType.STRING.ordinal();
	}
    
    /**
     * Selection classes count as searchable here, yet getFieldType gives them STRING's ordinal.
     */
    public static boolean isAllowedToSearch(TWClass klass) {
    	if (klass==null) return false;
		return klass.isBaseTypeString() ||
			klass.isBaseTypeDate() ||
			klass.isBaseTypeTime() ||
			klass.isBaseTypeInteger() ||
			klass.isBaseTypeDecimal() ||
			klass.isBaseTypeBoolean() ||
			klass.isBaseTypeSelection();
    }
    
    /**
     * Array variables are never searchable; the class is resolved in the versioning context of the
     * diagram that holds the variable's parent, and a null result yields false.
     */
    public static boolean isAllowedToSearch(BPDViewLocalVariable var) {
        return !var.getArrayOf() && 
    	 	isAllowedToSearch(BPDTrackedFieldHelper.getTWClass(var.getParent().getDiagram().getVersioningContext(), var.getClassId()));
    }

    /**
     * Scans only the pool's own fields and returns the first whose expression text equals the
     * argument exactly, or null if none does.
     */
    public static BPDSearchableFieldImpl hasSearching(BPDPoolImpl pool, String expression) {
        // Is there already a searchable field with this expression?
        List searchableFields = pool.getSearchableFields();
        for (Iterator iter = searchableFields.iterator(); iter.hasNext(); ) {
            BPDSearchableFieldImpl sf = (BPDSearchableFieldImpl) iter.next();
            if (sf.getExpression().getExpression().equals(expression)) {
                return sf;
            }
        }
        return null;
    }

    /**
     * A variable named amount looks for "tw.local.amount".
     */
    public static BPDSearchableFieldImpl hasSearching(BPDPoolImpl pool, BPDViewLocalVariable var) {
        return hasSearching(pool, "tw.local." + var.getName());
    }

    /**
     * Returns an existing field with the same expression unchanged, even if its name or type
     * differ; otherwise returns a newly created field, or null once every name attempt has failed.
     */
    public static BPDSearchableFieldImpl startSearching(BPDPoolImpl pool, String name, Integer type, String expression) throws BpmnException {
    	 // Is there already a searchable field with this expression?
    	List searchableFields = pool.getSearchableFields();
    	// Built once, before the loop; each candidate name is compared against the parents' and
    	// subtree's fields gathered here.
    	List extendedScopeSearchesFields = new ArrayList();
    	extendedScopeSearchesFields.addAll(pool.getParentsSearchableFields());
    	extendedScopeSearchesFields.addAll(pool.getSubTreeSearchableFields());
    	for (Iterator iter = searchableFields.iterator(); iter.hasNext(); ) {
            BPDSearchableFieldImpl tf = (BPDSearchableFieldImpl) iter.next();
            if (tf.getExpression().getExpression().equals(expression)) {
            	return tf;
            }
        }

        // Find a unique, length-limited name for this searchable field
        boolean created = false;
        int tries = -1;
        String tname = null;
        // The post-increment makes the first pass run with tries at 0, using the plain name, then
        // 1 to 1000 with suffixes: 1001 attempts in all.
        while (!created && tries++ < 1000) {
            try {
                tname = name;
                if (tries > 0) {
                	// A 30-character name on try 3 becomes its first 26 characters plus "_3",
                	// which is 28 characters; a 27-character name is kept whole and becomes 29.
                	if (tname.length()>27)
                		tname = tname.substring(0, 26);
                	tname += "_" + tries;
                } else {
                	// A 35-character name is cut to its first 29 characters.
                	if (tname.length()>29)
                		tname = tname.substring(0, 29);
                }

                // Check if this name is used by another searchable field somewhere in this tree
                boolean unique = true;
                for (Iterator iter = extendedScopeSearchesFields.iterator(); iter.hasNext(); ) {
                    BPDSearchableFieldImpl tf = (BPDSearchableFieldImpl) iter.next();
                    if (tf.getName().equals(tname))
                        unique = false;
                }
                if (! unique) {
                    System.out.println("** Cannot create tracking with name " + tname + " (not unique) Trying again..");
                    continue;
                }
                // A BpmnException from creation is caught below and printed to standard output, so
                // that candidate is skipped and the loop tries the next suffix.
                return pool.createSearchableField(tname, type, expression);
            } catch (BpmnException be) {
                System.out.println("** Cannot create tracking with name " + tname + " (" + be + ") Trying again..");
            }
        }
        return null;
    }

    /**
     * Uses the variable's name as the field name and "tw.local." plus that name as the expression;
     * the type comes from the variable's class.
     */
    public static BPDSearchableFieldImpl startSearching(BPDPoolImpl pool, BPDViewLocalVariable var) throws BpmnException {
    	TWClass klass = BPDTrackedFieldHelper.getTWClass(pool.getDiagram().getVersioningContext(), var.getClassId());
    	return startSearching(pool, var.getName(), getFieldType(klass), "tw.local." + var.getName());
    }

    /**
     * The scan does not stop at a match, so if several fields share this expression the last one
     * is retyped; null means no field matched and nothing changed.
     */
    public static BPDSearchableFieldImpl updateSearching(BPDPoolImpl pool, Integer type, String expression) throws BpmnException {
        List searchableFields = pool.getSearchableFields();
        BPDSearchableFieldImpl tf = null;
        for (Iterator iter = searchableFields.iterator(); iter.hasNext(); ) {
        	BPDSearchableFieldImpl field = (BPDSearchableFieldImpl) iter.next();
            if (field.getExpression().getExpression().equals(expression))
            	tf = field;
        }
        if (tf!=null) tf.setType(type);
        return tf;
    }

    /**
     * Recomputes the type from the variable's current class; for example, once the variable has
     * integer type, the field for "tw.local." plus its name gets INTEGER's ordinal.
     */
    public static BPDSearchableFieldImpl updateSearching(BPDPoolImpl pool, BPDViewLocalVariable var) throws BpmnException {
    	TWClass klass = BPDTrackedFieldHelper.getTWClass(pool.getDiagram().getVersioningContext(), var.getClassId());
    	return updateSearching(pool, getFieldType(klass), "tw.local." + var.getName());
    }

    public static void removeSearching(BPDSearchableFieldImpl tf) throws BpmnException {
        tf.remove();
    }
    
    /*
	 * Resolves propertyPath relative to given class.
	 * Returns null if a property along the path
	 * cannot be found.
	 */
    public static Reference<POType.TWClass> resolvePropertyClassRef(VersioningContext context, Reference<POType.TWClass> classRef, String propertyPath)
	throws AlraNoException 
	{
		// The dot is escaped because split takes a regex; "order.items[].price" yields three
		// names, and a trailing "[]" is dropped so that a list property resolves by its plain
		// name.
		String [] propertyNames = propertyPath.split("\\.");

		for (String propertyName : propertyNames)
		{
			if (propertyName.endsWith("[]"))
				propertyName = propertyName.substring(0, propertyName.length() - 2);
			// Each step loads the class referenced by the previous step, so classRef must be
			// non-null on entry.
			TWClass twClass = TWClassFactory.getInstance().findByPrimaryKey(context, classRef);
			TWClassProperty property = twClass.getDefinition().getPropertyByName(propertyName);
			if (property == null)
			{
				classRef = null;
				break;
			}
			// The property's class reference gets the current reference's dependency path
			// prepended before the next step uses it.
			classRef = Reference.prepend(classRef.getDependencyPath(), property.getClassRef());
		}

		return classRef;
	}

}
