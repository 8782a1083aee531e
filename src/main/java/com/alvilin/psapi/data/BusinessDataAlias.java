/*
 * Pairs a variable name with its business data type, built either directly or by parsing a
 * qualified name such as businessData.employee@employeeType. Equality and hashing combine both
 * parts, with the type compared by its JavaScript name.
 */
package com.alvilin.psapi.data;

import java.io.Serializable;

public class BusinessDataAlias implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private BusinessDataType type;

    public BusinessDataAlias(String aliasName, BusinessDataType type) {
        if (aliasName == null) {
            throw new IllegalArgumentException("aliasName is null");
        }
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }
        this.name = aliasName;
        this.type = type;
    }

    public BusinessDataAlias(String fullQualifiedNameWithType) {
        this(BusinessDataUtil.extractPureName(fullQualifiedNameWithType), BusinessDataUtil.extractBDTypeFromName(fullQualifiedNameWithType));
    }

    public String getName() {
        return name;
    }

    public BusinessDataType getType() {
        return type;
    }

    /**
     * Gets alias name with type, for example employee@employeeType in case employee alias has type employeeType.
     */
    public String getTypeQualifiedVariableName() {
        return name + "@" + type.getJavaScriptName();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof BusinessDataAlias)) {
            return false;
        }
        BusinessDataAlias other = (BusinessDataAlias)obj;
        return (name != null ? name.equals(other.name) : other.name == null) && type.equals(other.type);
    }

    /**
     * Matches equals: equal aliases share a name and a type JavaScript name, so they produce the
     * same hash.
     */
    public int hashCode() {
        return 37 * name.hashCode() + type.hashCode();
    }

    public String toString() {
        return "BusinessDataAlias { name: " + name + ", type:  " + type + " } ";
    }

}
