/*
 * Models business data types as seven shared supported constants plus custom types, each built on
 * one supported base under a new JavaScript name. The static block indexes the constants twice, by
 * upper-case name and by JavaScript name, and getSupportedType, isSupportedType and valueOf
 * consult both maps. Names found in neither map count as custom and are looked up through a search
 * facade delegate; valueOf falls back to UNKNOWN when that lookup returns null. Equality and
 * hashing use only the JavaScript name, and readResolve swaps deserialized supported types back to
 * the shared constants.
 */
package com.alvilin.psapi.data;

import com.alvilin.client.delegate.SearchAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BusinessDataType implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The constants use the protected constructor, which never touches the lookup maps; this
     * matters because static fields initialize in text order and the maps are declared after the
     * constants.
     */
    public static final BusinessDataType UNKNOWN = new BusinessDataType("UNKNOWN", "Unknown", 0);

    public static final BusinessDataType BOOLEAN = new BusinessDataType("BOOLEAN", "Boolean", 1);
    public static final BusinessDataType STRING = new BusinessDataType("STRING", "String", 2);
    public static final BusinessDataType INTEGER = new BusinessDataType("INTEGER", "Integer", 3);
    public static final BusinessDataType DECIMAL = new BusinessDataType("DECIMAL", "Decimal", 4);
    public static final BusinessDataType DATE = new BusinessDataType("DATE", "Date", 5);
    public static final BusinessDataType TIME = new BusinessDataType("TIME", "Time", 6);

    /**
     * Keyed by name(), e.g. "DECIMAL", while the JavaScript-name map is keyed by e.g. "Decimal",
     * so both spellings reach the same constant.
     */
    private static Map<String, BusinessDataType> supportedTypesByName = new HashMap<String, BusinessDataType>();
    private static Map<String, BusinessDataType> supportedTypesByJavaScriptName;

    private String baseTypeName;
    private int ordinal;
    private String javaScriptName;
    private BusinessDataType baseType;


    static {
        supportedTypesByName.put(UNKNOWN.name(), UNKNOWN);

        supportedTypesByName.put(BOOLEAN.name(), BOOLEAN);
        supportedTypesByName.put(STRING.name(), STRING);
        supportedTypesByName.put(INTEGER.name(), INTEGER);
        supportedTypesByName.put(DECIMAL.name(), DECIMAL);
        supportedTypesByName.put(DATE.name(), DATE);
        supportedTypesByName.put(TIME.name(), TIME);


        supportedTypesByJavaScriptName = new HashMap<String, BusinessDataType>();

        supportedTypesByJavaScriptName.put(UNKNOWN.getJavaScriptName(), UNKNOWN);

        supportedTypesByJavaScriptName.put(BOOLEAN.getJavaScriptName(), BOOLEAN);
        supportedTypesByJavaScriptName.put(STRING.getJavaScriptName(), STRING);
        supportedTypesByJavaScriptName.put(INTEGER.getJavaScriptName(), INTEGER);
        supportedTypesByJavaScriptName.put(DECIMAL.getJavaScriptName(), DECIMAL);
        supportedTypesByJavaScriptName.put(DATE.getJavaScriptName(), DATE);
        supportedTypesByJavaScriptName.put(TIME.getJavaScriptName(), TIME);
    }

    protected BusinessDataType(String typeName, String javaScriptName, int ordinal) {
        this.baseTypeName = typeName;
        this.javaScriptName = javaScriptName;
        this.ordinal = ordinal;
    }

    /**
     * Builds a custom type on a supported base and rejects a null or custom base, a null name, or
     * a name that a supported type already uses in either spelling. For example, new
     * BusinessDataType(STRING, "employeeType") gets ordinal 2, name() "STRING" and JavaScript name
     * "employeeType", while passing "String" or "STRING" as the name throws.
     */
    public BusinessDataType(BusinessDataType baseType, String javaScriptName) {
        if (baseType == null) {
            throw new IllegalArgumentException("Base type is null");
        }
        if (baseType.isCustomType()) {
            throw new IllegalArgumentException("Base type is custom type: " + baseType.getJavaScriptName());
        }
        if (javaScriptName == null) {
            throw new IllegalArgumentException("Type's JavaScript name is null");
        }
        if (getSupportedType(javaScriptName) != null) {
            throw new IllegalArgumentException("Type is not custom: " + javaScriptName);
        }
        this.baseType = baseType;
        this.ordinal = baseType.ordinal();
        this.baseTypeName = baseType.getBaseTypeName();
        this.javaScriptName = javaScriptName;
    }

    public String getJavaScriptName() {
        return javaScriptName;
    }

    public String toString() {
        return javaScriptName;
    }

    public String name() {
        return baseTypeName;
    }

    public boolean isCustomType() {
        return isCustomType(javaScriptName);
    }

    /**
     * Gets a base type name. If this type is not custom, returns this.name().
     */
    public String getBaseTypeName() {
        // For a custom type, checkResolved may fill baseType from the facade, but the value
        // returned here is the baseTypeName copied from the base at construction.
        checkResolved();
        return baseTypeName;
    }

    /**
     * Gets a base type. Returns null for supported type.
     */
    public BusinessDataType getBaseType() {
        if (isCustomType()) {
            checkResolved();
            return baseType;
        }
        else {
            return null;
        }
    }

    /**
     * Compares only JavaScript names, so two custom types with the same name but different bases
     * are equal; hashCode follows the same rule.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof BusinessDataType)) {
            return false;
        }
        else {
            return ((BusinessDataType)obj).javaScriptName.equals(this.javaScriptName);
        }
    }

    public int hashCode() {
        return javaScriptName.hashCode();
    }

    /**
     * Tries both supported-name maps first, so "Integer" and "INTEGER" both return INTEGER without
     * a remote call; any other name goes through resolve, and a null result becomes UNKNOWN.
     */
    public static BusinessDataType valueOf(String typeName) {
        BusinessDataType dataType = getSupportedType(typeName);
        if (dataType != null) {
            return dataType;
        }
        dataType = resolve(typeName);
        if (dataType == null) {
            dataType = BusinessDataType.UNKNOWN;
        }
        return dataType;
    }

    /**
     * A name in neither map counts as custom, including null, since HashMap accepts a null key and
     * just reports no mapping.
     */
    public static boolean isCustomType(String typeName) {
        return !isSupportedType(typeName);
    }

    public static boolean isSupportedType(String typeName) {
        return supportedTypesByName.containsKey(typeName) || supportedTypesByJavaScriptName.containsKey(typeName);
    }

    public static BusinessDataType getSupportedType(String typeName) {
        BusinessDataType dataType = supportedTypesByName.get(typeName);
        if (dataType == null) {
            dataType = supportedTypesByJavaScriptName.get(typeName);
        }
        return dataType;
    }

    public static final BusinessDataType[] values() {
        return new BusinessDataType[]{UNKNOWN, BOOLEAN, STRING, INTEGER, DECIMAL, DATE, TIME};
    }

    /**
     * Replaces a deserialized supported type with the shared constant, so identity checks such as
     * type == STRING keep working; custom types come back as deserialized.
     */
    public Object readResolve() throws ObjectStreamException {
        if (isSupportedType(javaScriptName)) {
            return valueOf(javaScriptName);
        }
        else {
            return this;
        }
    }

    public final int ordinal() {
        return ordinal;
    }


    /**
     * Synchronized on the instance so callers run the lookup one at a time. It acts only on a
     * custom type whose baseType is null, and it leaves baseType null when resolve returns null.
     */
    private synchronized void checkResolved() {
        if (isCustomType() && baseType == null) {
            BusinessDataType dataType = resolve(javaScriptName);
            if (dataType != null) {
                baseType = dataType.getBaseType();
            }
        }
    }


    /**
     * Resolves business data type by name.
     * @param typeName - fully qualified name
     * @return BusinessDataType having specified name
     */
    public static BusinessDataType resolve(String typeName) {
        // Supported names are answered from the local maps. Custom names go to the search facade,
        // whose checked exception is rethrown unchecked, so valueOf and checkResolved can throw it
        // too.
        if (!isCustomType(typeName)) {
            return getSupportedType(typeName);
        }

        try {
            return SearchAPIFacadeDelegateFactory.getInstance().newInstance().resolveBusinessDataType(typeName);
        }
        catch (AlraNoException ex) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }

}
